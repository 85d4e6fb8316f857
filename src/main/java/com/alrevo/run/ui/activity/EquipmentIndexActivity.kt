/*
 * Shows equipment entries in a list that can only be refreshed, lets the user ask for a poster,
 * and opens other screens from presenter callbacks. onCreate sets up the toolbar, then initViews
 * creates EquipmentPresenter and the error controller. initListeners then wires the refresh,
 * poster and refresh-view taps and starts an automatic refresh. The presenter answers through
 * bindAdapter, finishLoading, onResponse2 and onError2, while openEquipFrom and openPoster start
 * activities with their data in Intent extras.
 */
package com.alrevo.run.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.WebViewActivity
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.callback.EquipmentContract
import com.alrevo.run.model.EquipFromVO
import com.alrevo.run.model.EquipmentBean
import com.alrevo.run.model.Resp
import com.alrevo.run.presenter.EquipmentPresenter
import com.alrevo.run.util.NetErrorController
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil

class EquipmentIndexActivity : BaseActivity(),
        EquipmentContract.Presenter {
    /**
     * This is filled by setPresenter, and the refresh and poster handlers read it, so it must be
     * set before either fires.
     */
    lateinit private var presenter: EquipmentContract.View2
    /**
     * It is assigned in initViews and used by the refresh tap and every presenter callback that
     * changes the error view.
     */
    lateinit private var loadFailureUtils: NetErrorController
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setLightStatusBarMode(this)

        setContentView(R.layout.activity_equipment_index)
        setupToolbar()
        // initViews creates the presenter and loadFailureUtils, so it must run before
        // initListeners, whose handlers use both.
        initViews()
        initListeners()
    }

    private fun initListeners() {
        findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.apply {
            // Load-more is turned off, so only a pull-down refresh calls load, and always with
            // true.
            this.setEnableLoadMore(false)
        }
        // A tap asks the presenter to generate a poster; nothing on screen changes here directly.
        findViewById<TextView>(R.id.tv_to_poster)
                .setOnClickListener { presenter.generatePoster() }
        findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.apply {
            this.setOnRefreshListener(OnRefreshListener { presenter.load(true) })
        }
        findViewById<TextView>(R.id.refresh).setOnClickListener {
            this.loadFailureUtils.showState(-1)
            findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.apply {
                this.autoRefresh()
            }
        }
        // This runs last, after every listener is registered, so the refresh it starts reaches the
        // onRefresh listener that calls load(true).
        findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)
                ?.apply { this.autoRefresh() }
    }
    private fun initViews() {
        // The instance is not stored here; the presenter field is set only in setPresenter.
        EquipmentPresenter(this, api)// 先实例化好在说
        val llNetError = findViewById<View>(R.id.ll_net_error) as LinearLayout
        // Here the content view paired with the error panel is rl_content, not the refresh layout,
        // and the cast throws if the view has another type.
        val contentView = findViewById<View>(R.id.rl_content) as RelativeLayout
        loadFailureUtils = NetErrorController(llNetError, contentView)
    }

    /**
     * The loading flag is ignored: true and false both finish the refresh and reset the error view
     * to -1.
     */
    override fun finishLoading(loading: Boolean) {
        findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.apply {
            this.finishRefreshWithNoMoreData()
        }
        loadFailureUtils.showState(-1)
    }

    /**
     * The layout manager is set before the adapter; the parameter shadows the RecyclerView's own
     * property, so this.adapter names the view's field.
     */
    override fun bindAdapter(adapter: RecyclerView.Adapter<*>) {
        findViewById<RecyclerView>(R.id.data_recyclerview)?.apply {
            layoutManager = LinearLayoutManager(this@EquipmentIndexActivity
                    , LinearLayoutManager.VERTICAL, false)
        }
        findViewById<RecyclerView>(R.id.data_recyclerview)?.apply {
            this.adapter = adapter
        }
    }


    override fun openEquipFrom(item: EquipFromVO) {
        // The whole EquipFromVO is passed under first_value, so it must be Serializable or
        // Parcelable for this putExtra call to compile.
        startActivity(Intent(this, EquipmentItemActivity::class.java)
                .putExtra("first_value", item))
    }

    override fun openPoster(item: EquipmentBean) {
        // The page address appends the current user's user_id as uid, and
        // PreferenceManager.getUser() must return a user here; the share title, content and image
        // come from the bean, and is_share is 1.
        startActivity(Intent(this, WebViewActivity::class.java)
                .putExtra("url_data", "http://app.example//equipment/index.html?uid=" + PreferenceManager.getUser().user_id)
                .putExtra("web_title", item.share_title)
                .putExtra("abstract_content", item.share_content)
                .putExtra("cover_item", item.share_img)
                .putExtra("is_share", 1)
        )
    }

    override fun setPresenter(t: EquipmentContract.View2) {
        presenter = t
    }

    override fun onError2(code: Int, message: String) {
        // Only code 0 shows the message as a toast; every other code is ignored.
        if (code == 0) {
            showMessageToast(message)
        }
    }

    override fun onResponse2(code: Int, resp: Resp<*>?) {
        // Any response, whatever its code, ends the refresh and sets the error view to state 0.
        findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.apply {
            this.finishRefresh()
        }
        loadFailureUtils.showState(0)
    }

    /**
     * This is a no-op, so warnings are dropped.
     */
    override fun onWarning(code: Int, message: String) {

    }
}
