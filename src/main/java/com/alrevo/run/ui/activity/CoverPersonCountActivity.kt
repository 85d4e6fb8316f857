package com.alrevo.run.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.callback.ProfileEditContract
import com.alrevo.run.model.Resp
import com.alrevo.run.more.HelpActivity
import com.alrevo.run.presenter.CoverPresenter
import com.alrevo.run.util.NetErrorController
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_cover_count.*

class CoverPersonCountActivity : BaseActivity(), ProfileEditContract.Presenter {
    // Assigned only through setPresenter; any tab click or pull listener before that throws on
    // this lateinit.
    private lateinit var mPresenter: ProfileEditContract.View2
    override fun onWarning(i: Int, message: String) {
    }

    override fun onError2(i: Int, message: String) {
    }

    override fun setPresenter(t: ProfileEditContract.View2) {
        mPresenter = t

    }

    // Codes 0 and 1 map straight to placeholder states; any other code goes to handleApiError.
    // pull_to_refresh.closeHeaderOrFooter() runs in every case.
    override fun onResponse2(i: Int, response: Resp<*>?) {
        when (i) {
            0 -> placeholderHelper!!.showState(0)
            1 -> placeholderHelper!!.showState(1)
            else -> handleApiError(response)
        }

        pull_to_refresh?.closeHeaderOrFooter()
    }

    override fun setYearAndQuarter(year: String, quarter: String) {
        rb_year.text = year
        rb_quarter.text = quarter
    }

    // The four combinations of noMore and refresh each pick a different pull_to_refresh call.
    override fun finishLoading(noMore: Boolean, refresh: Boolean) {
        placeholderHelper!!.showState(-1)

        if (noMore) {
            if (refresh)
                pull_to_refresh.finishRefreshWithNoMoreData()
            else
                pull_to_refresh.finishLoadMoreWithNoMoreData()

        } else {
            if (refresh)
                pull_to_refresh.finishRefresh()
            else
                pull_to_refresh.finishLoadMore()

        }
    }

    override fun setAdapter(mAdapter: RecyclerView.Adapter<*>) {
        data_recyclerview.layoutManager = LinearLayoutManager(this@CoverPersonCountActivity, RecyclerView.VERTICAL, false)
        data_recyclerview.adapter = mAdapter
    }

    override fun showOptionList(mAdapter: RecyclerView.Adapter<*>) {
        fl_opt.visibility = View.VISIBLE
        rlv_0tion_list.layoutManager = LinearLayoutManager(this@CoverPersonCountActivity, RecyclerView.VERTICAL, false)
        rlv_0tion_list.adapter = mAdapter
    }

    // Starts the detail screen, passing the cover person id under the "first_value" key.
    override fun openCover(coverPersonId: Int) {
        startActivity(Intent(this, CoverPersonDetailActivity::class.java).
                putExtra("first_value", coverPersonId)
        )

    }

    // Types 0, 1 and 2 match the openOptionList types of the year, quarter and effect tabs. The tab's
    // flag goes back to true, so its next tap reopens the list. Any other type changes no label
    // but still hides the list and calls autoRefresh.
    override fun updateLabel(type: Int, desc: String) {
        when (type) {
            0 -> {
                rb_year.text = desc
                applyButtonDrawable(rb_year, R.drawable.list_nav_menu_nomal)
                mYearTab = true
            }
            1 -> {
                rb_quarter.text = desc
                applyButtonDrawable(rb_quarter, R.drawable.list_nav_menu_nomal)
                mQuarterTab = true
            }
            2 -> {
                rb_effect.text = desc
                mEffectTab = true
                applyButtonDrawable(rb_effect, R.drawable.list_nav_menu_nomal)
            }
        }
        fl_opt.visibility = View.GONE
        pull_to_refresh?.autoRefresh()

    }

    // setCompoundDrawables does not size the drawable itself, so without setBounds it has zero
    // bounds and is not drawn.
    private fun applyButtonDrawable(button: RadioButton, id: Int) {
        val drawable = resources.getDrawable(id)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        button.setCompoundDrawables(null, null, drawable, null)

    }

    private var placeholderHelper: NetErrorController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cover_count)
        StatusBarUtil.setLightStatusBarMode(this)
        setupToolbar()
        initViews()
        initListeners()
    }

    // Each flag is true when the next tap on that tab calls openOptionList, and false when the next tap
    // closes the list.
    private var mYearTab = true
    private var mQuarterTab = false
    private var mEffectTab = false

    // Creates the presenter and placeholderHelper; it must run before initListeners, whose
    // refresh listener dereferences placeholderHelper with !!.
    private fun initViews() {

        CoverPresenter(this, this.getApi())
        placeholderHelper = NetErrorController(ll_net_error, pull_to_refresh)
        tv_option.text = "说明"
        tv_option.setTextColor(Color.parseColor("#999999"))
    }

    private fun initListeners() {
        // Android sets the new check before calling the click listener. Switching tabs sets that
        // tab's flag to false here, so its onClick closes the list instead of opening it, and only
        // a second tap on the same tab calls openOptionList.
        rg_group.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                when (checkedId) {
                    R.id.rb_year -> {
                        applyButtonDrawable(rb_year, R.drawable.list_nav_menu_nomal)
                        applyButtonDrawable(rb_quarter, R.drawable.list_nav_menu_disable)
                        applyButtonDrawable(rb_effect, R.drawable.list_nav_menu_disable)
                        mYearTab = false
                    }
                    R.id.rb_quarter -> {
                        applyButtonDrawable(rb_year, R.drawable.list_nav_menu_disable)
                        applyButtonDrawable(rb_quarter, R.drawable.list_nav_menu_nomal)
                        applyButtonDrawable(rb_effect, R.drawable.list_nav_menu_disable)
                        mQuarterTab = false
                    }
                    R.id.rb_effect -> {

                        applyButtonDrawable(rb_year, R.drawable.list_nav_menu_disable)
                        applyButtonDrawable(rb_quarter, R.drawable.list_nav_menu_disable)
                        applyButtonDrawable(rb_effect, R.drawable.list_nav_menu_nomal)
                        mEffectTab = false
                    }
                }
            }
        })
        rb_year.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!mYearTab) {
                    applyButtonDrawable(rb_year, R.drawable.list_nav_menu_nomal)
                    mYearTab = true
                    fl_opt.visibility = View.GONE
                } else {
                    applyButtonDrawable(rb_year, R.drawable.list_nav_menu_pressed)
                    mYearTab = false
                    mPresenter.openOptionList(0)
                }
            }
        })
        rb_quarter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!mQuarterTab) {
                    applyButtonDrawable(rb_quarter, R.drawable.list_nav_menu_nomal)
                    mQuarterTab = true
                    fl_opt.visibility = View.GONE
                } else {
                    applyButtonDrawable(rb_quarter, R.drawable.list_nav_menu_pressed)
                    mQuarterTab = false
                    mPresenter.openOptionList(1)
                }
            }
        })
        rb_effect.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!mEffectTab) {
                    applyButtonDrawable(rb_effect, R.drawable.list_nav_menu_nomal)
                    mEffectTab = true
                    fl_opt.visibility = View.GONE
                } else {
                    applyButtonDrawable(rb_effect, R.drawable.list_nav_menu_pressed)
                    mPresenter.openOptionList(2)
                    mEffectTab = false
                }
            }
        })

        // The load-more listener asks for load(false) and the refresh listener for
        // load(true).
        pull_to_refresh?.setOnLoadMoreListener(OnLoadMoreListener {
            mPresenter.load(false)
        })
        pull_to_refresh?.setOnRefreshListener(OnRefreshListener {
            mPresenter.load(true)
        })
        pull_to_refresh?.autoRefresh()

        //刷新
        refresh.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Clears the error placeholder before autoRefresh starts a new load.
                placeholderHelper!!.showState(-1)
                pull_to_refresh?.autoRefresh()
            }
        })
        tv_option.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(
                        Intent(this@CoverPersonCountActivity, HelpActivity::class.java)
                                .putExtra("url", "http://appv2.example/rules/cover_figure.html"
                                )
                                .putExtra("type", 11)
                )
            }
        })
    }
}
