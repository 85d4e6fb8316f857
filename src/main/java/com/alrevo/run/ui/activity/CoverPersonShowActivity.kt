/*
 * Shows a scrolling list of cover persons in a pull-to-refresh layout, paired with an error view.
 * onCreate builds the views and listeners. The automatic refresh then calls load(true) on the
 * presenter, and load-more calls load(false). The presenter reports back through setAdapter,
 * finishLoading and onResponse2, which end the refresh or load-more animation and move the error
 * view to a numbered state. Taps open the count, search or detail screens, and the detail screen
 * receives the person's id under the key "first_value".
 */
package com.alrevo.run.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.callback.CoverSelectContract
import com.alrevo.run.model.CoverPersonBean
import com.alrevo.run.model.Resp
import com.alrevo.run.presenter.CoverListPresenter
import com.alrevo.run.util.NetErrorController
import com.alrevo.run.util.StatusBarUtil

/**
 * Lists cover persons with pull-to-refresh. The CoverListPresenter created in initViews is
 * not kept; the presenter field is only assigned in setPresenter.
 */
class CoverPersonShowActivity : BaseActivity(),
        CoverSelectContract.Presenter {

    /**
     * This is lateinit, and the refresh and load-more listeners call load on it, so setPresenter
     * must have run before the first refresh fires; otherwise the access throws
     * UninitializedPropertyAccessException.
     */
    lateinit private var presenter: CoverSelectContract.View2
    /**
     * It is nullable but assigned in initViews, and every use dereferences it with !!, so no
     * callback that touches it may run before initViews.
     */
    private var loadFailureUtils: NetErrorController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cover_show)
        StatusBarUtil.setLightStatusBarMode(this)
        setupToolbar()
        // Order matters: setContentView must precede every findViewById, and initViews
        // creates loadFailureUtils before initListeners installs handlers that dereference it with
        // !!.
        initViews()
        initListeners()
    }

    /**
     * 初始化 Presenter 与视图
     */
    private fun initViews() {
        CoverListPresenter(this, getApi())
        val tvOption = findViewById<TextView>(R.id.tv_option)
        tvOption.setText("统计")
        // The same tv_option view is looked up a second time instead of reusing tvOption, so the
        // label and its grey colour land on one view.
        findViewById<TextView>(R.id.tv_option).setTextColor(Color.parseColor("#999999"))

        val llNetError = findViewById<View>(R.id.ll_net_error) as LinearLayout
        val contentView = findViewById<View>(R.id.pull_to_refresh) as SmartRefreshLayout
        // The controller gets the error panel and the refresh layout as its content view; this
        // class only ever calls showState on it, with -1, 0 or 1.
        loadFailureUtils = NetErrorController(llNetError, contentView)
    }

    /**
     * 初始化事件
     */
    private fun initListeners() {
        findViewById<TextView>(R.id.tv_option).setOnClickListener { openCount() }
        findViewById<TextView>(R.id.tv_search_content).setOnClickListener { openSearch() }
        // These are three separate lookups of the same layout: refresh asks for load(true),
        // load-more asks for load(false), and autoRefresh starts a refresh at once, so the first
        // load happens while the screen is opening.
        findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.apply {
            this.setOnRefreshListener(OnRefreshListener { presenter!!.load(true) })
        }
        findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.apply {
            this.setOnLoadMoreListener(OnLoadMoreListener { presenter!!.load(false) })
        }
        findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.apply {
            this.autoRefresh()
        }
        // Tapping the refresh view goes through the same onRefresh listener as a pull-down, so it
        // ends in load(true).
        findViewById<TextView>(R.id.refresh).setOnClickListener {
            // Resets the error view to state -1 before refreshing the layout again.
            this.loadFailureUtils!!.showState(-1)
            findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.apply {
                this.autoRefresh()
            }
        }
    }

    /**
     * This starts the count screen with no extras.
     */
    fun openCount() {
        startActivity(Intent(this, CoverPersonCountActivity::class.java))
    }

    fun openSearch() {
        startActivity(Intent(this, SearchCoverActivity::class.java))
    }

    /**
     * The refresh listeners read this field each time they fire, so a later call redirects every
     * following load to the new object.
     */
    override fun setPresenter(t: CoverSelectContract.View2) {
        presenter = t
    }

    /**
     * Codes 0 and 1 go straight to showState; any other code goes to handleApiError with resp,
     * which may be null. closeHeaderOrFooter runs on the refresh layout for every code.
     */
    override fun onResponse2(code: Int, resp: Resp<*>?) {
        when (code) {
            0 -> loadFailureUtils!!.showState(0)
            1 -> loadFailureUtils!!.showState(1)
            else -> {
                handleApiError(resp)
            }
        }
        findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.apply {
            this.closeHeaderOrFooter()
        }
    }

    /**
     * A vertical, non-reversed LinearLayoutManager is set before the adapter is attached; both
     * steps are skipped quietly if data_recyclerview is not found, because of ?.apply.
     */
    override fun setAdapter(mAdapter: RecyclerView.Adapter<*>) {
        findViewById<RecyclerView>(R.id.data_recyclerview)?.apply {
            layoutManager = LinearLayoutManager(
                    this@CoverPersonShowActivity
                    , LinearLayoutManager.VERTICAL, false)
        }
        findViewById<RecyclerView>(R.id.data_recyclerview)?.apply {
            adapter = mAdapter
        }
    }

    /**
     * The error view is reset to state -1 first. Then each of the four noMore/refresh
     * combinations calls its own refresh-layout method.
     */
    override fun finishLoading(noMore: Boolean, refresh: Boolean) {
        loadFailureUtils!!.showState(-1)
        if (noMore) {
            if (refresh) {
                findViewById<SmartRefreshLayout>(R.id.pull_to_refresh).apply {
                    this.finishRefreshWithNoMoreData()
                }
            } else {
                findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)
                        .apply {
                            this.finishLoadMoreWithNoMoreData()
                        }
            }
        } else {
            if (refresh) {
                findViewById<SmartRefreshLayout>(R.id.pull_to_refresh).apply {
                    this.finishRefresh()
                }
            } else {
                findViewById<SmartRefreshLayout>(R.id.pull_to_refresh).apply {
                    this.finishLoadMore()
                }
            }
        }
    }

    /**
     * This is a no-op, so errors reported here show nothing on this screen.
     */
    override fun onError2(code: Int, message: String) {

    }

    /**
     * This is a no-op, so warnings are dropped.
     */
    override fun onWarning(code: Int, message: String) {

    }

    /**
     * Only cover_person_id is passed, under the key first_value, so the detail screen gets an id
     * rather than the whole bean.
     */
    override fun openCover(bean: CoverPersonBean) {
        startActivity(Intent(this, CoverPersonDetailActivity::class.java)
                .putExtra("first_value", bean.cover_person_id)
        )
    }
}
