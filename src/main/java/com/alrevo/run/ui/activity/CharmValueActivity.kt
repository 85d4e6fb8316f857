/*
 * Shows a user's charm totals and two task lists, and routes each task to the screen or main tab
 * that completes it. CharmPresenter is created in onCreate and hands itself back through
 * setPresenter, then fills the page through showCharmInfo and setAdapters. onResume asks it to
 * refresh, so returning from a task screen can update the figures. Some tasks start another
 * activity, while others broadcast "index_action" with tab indexes and finish this one. The option
 * menu popup is built on first use and reused afterwards.
 */
package com.alrevo.run.ui.activity

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.callback.CharmContract
import com.alrevo.run.mine.activity.DataSetActivity
import com.alrevo.run.mine.activity.PublishDynamicActivity
import com.alrevo.run.model.CharmInfoBean
import com.alrevo.run.model.Resp
import com.alrevo.run.more.HelpActivity
import com.alrevo.run.presenter.CharmPresenter
import com.alrevo.run.running.RunRecordsActivity
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.BottomSpacingItemDecoration
import com.alrevo.run.widget.FullyLinearLayoutManager
import kotlinx.android.synthetic.main.activity_charm_index.*

class CharmValueActivity : BaseActivity(), CharmContract.Presenter {

    private lateinit var mPresenter: CharmContract.View2
    private var popupWindow: PopupWindow? = null

    override fun showCharmInfo(charm: CharmInfoBean) {
        tv_charm_sum.text = charm.sumCharm.toString()
        // Yesterday's and this month's values are prefixed with a label and " +", so a yesterday
        // value of 5 ends in " +5".
        tv_charm_yesterday.text = "昨日" + " +" + charm.yesterday
        tv_charm_current_month.text = "本月" + " +" + charm.currMonth
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charm_index)
        // ll_header is the view passed for padding once the status bar becomes translucent.
        StatusBarUtil.setTranslucentWithPadding(ll_header, this, null)
        // The presenter registers itself with this view through setPresenter
        CharmPresenter(this, api)
        isLoggedIn()
        initListeners()
    }


    private fun initListeners() {
        iv_back.setOnClickListener {
            finish()
        }
        iv_opt.setOnClickListener {
            showOptionMenu()
        }
    }
    override fun onWarning(code: Int, message: String) {
    }

    override fun onError2(code: Int, message: String) {
    }

    override fun onResponse2(code: Int, resp: Resp<*>?) {
    }

    private fun isLoggedIn() {

    }

    override fun setPresenter(t: CharmContract.View2) {
        this.mPresenter = t
    }

    override fun setAdapters(
        mOneAdapter: RecyclerView.Adapter<*>,
        mTodayAdapter: RecyclerView.Adapter<*>
    ) {
        rlv_today_task.apply {
            // Both lists use a vertical FullyLinearLayoutManager; 1 is the vertical orientation
            // constant and false means not reversed.
            layoutManager = FullyLinearLayoutManager(this@CharmValueActivity, 1, false)
            rlv_today_task.addItemDecoration(BottomSpacingItemDecoration(3))
            adapter = mTodayAdapter
        }
        rlv_one_time.apply {
            layoutManager = FullyLinearLayoutManager(this@CharmValueActivity, 1, false)
            rlv_one_time.addItemDecoration(BottomSpacingItemDecoration(3))
            adapter = mOneAdapter
        }

    }

    override fun openTaskPage(type: Int) {
        // Types 3 and 4 send the same broadcast; types 5 to 7 and any other unlisted value do
        // nothing.
        when (type) {
            1 -> {
                startActivity(Intent(this, DataSetActivity::class.java))
            }
            2 -> {
                startActivity(Intent(this, PublishDynamicActivity::class.java))
            }
            3 -> {
                // The broadcast selects main tab 0 and discovery position 1, and finish() closes
                // this screen.
                sendBroadcast(Intent("index_action").putExtra("index_postion", 0).putExtra("index_discovery_position",1))
                finish()
            }
            4 -> {
                sendBroadcast(Intent("index_action").putExtra("index_postion", 0).putExtra("index_discovery_position",1))
                finish()
            }

            8 -> {
                startActivity(Intent(this, RunRecordsActivity::class.java))
            }
            9 -> {
                sendBroadcast(Intent("index_action").putExtra("index_postion", 0).putExtra("index_discovery_position",2))
                finish()

            }
            10 -> {
                // Selects main tab 1 without a discovery position, then closes this screen.
                sendBroadcast(Intent("index_action").putExtra("index_postion", 1))
                finish()
            }

        }
    }

    override fun onResume() {
        // mPresenter is set during onCreate, so it is already initialized by the first onResume.
        mPresenter.refreshIfNeeded()
        super.onResume()
    }
    private fun showOptionMenu() {
        // After the first call the popup and its click listeners already exist, so it is only
        // shown again.
        if (popupWindow != null) {
            popupWindow?.showAsDropDown(iv_opt)
        } else {
            val contentView = View.inflate(this, R.layout.dialog_charm_option_menu, null)
            popupWindow =
                PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
                    isFocusable = true
                    // The background drawable lets the outside-touch setting dismiss the popup on
                    // older platform versions.
                    setBackgroundDrawable(BitmapDrawable())
                    isOutsideTouchable = true

                    showAsDropDown(iv_opt)
                    setOnDismissListener(DismissListener)
                }
            // These listeners are attached only once, when the popup is first built; each one
            // dismisses the popup after starting its screen.
            contentView.findViewById<View>(R.id.dialog_charm_count).setOnClickListener {
              startActivity(Intent(baseContext, CharmRecordsActivity::class.java))
                popupWindow?.dismiss()
            }

            contentView.findViewById<View>(R.id.dialog_charm_rule).setOnClickListener {
                //跳转到规则页
                startActivity(Intent(this, HelpActivity::class.java).putExtra("url", "http://app.example/charm/").putExtra("type",4))
                popupWindow?.dismiss()

            }

        }
    }

    // A single stateless listener shared by the popup, whose onDismiss does nothing.
    private object DismissListener : PopupWindow.OnDismissListener {
        override fun onDismiss() {}

    }
}
