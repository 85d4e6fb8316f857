/*
 * Shows a list in a pull-to-refresh layout with an error view and loads its pages through a
 * ListStatusContract.View2 presenter. onCreate creates CoverPraisePresenter without keeping it,
 * then builds the error controller and the listeners; autoRefresh starts the first load(true).
 * setPresenter stores the presenter and passes it this activity's launching Intent through accept.
 * Results come back through bindAdapter, finishLoading and onResponse2, which close the refresh or
 * load-more animation and set the error view's state.
 */
package com.alrevo.run.ui.activity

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
import com.alrevo.run.callback.ListStatusContract
import com.alrevo.run.model.Resp
import com.alrevo.run.presenter.CoverPraisePresenter
import com.alrevo.run.util.NetErrorController
import com.alrevo.run.util.StatusBarUtil

class CoverPraiseActivity : BaseActivity(), ListStatusContract.Presenter{
    /**
     * This is lateinit and is read by the refresh and load-more listeners, so setPresenter must
     * have been called before the first refresh fires.
     */
    lateinit private var presenter: ListStatusContract.View2
    /**
     * It is assigned only in initNetError, and every use in this class assumes that has already
     * happened.
     */
    lateinit private var loadFailureUtils: NetErrorController
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_follow)
        setupToolbar()
        // The instance is not stored here; the presenter field is filled only through
        // setPresenter.
        CoverPraisePresenter(this, getApi())
        StatusBarUtil.setLightStatusBarMode(this)
        // initNetError must run before initListeners, because the refresh button handler uses the
        // lateinit loadFailureUtils.
        initNetError()
        initListeners()
    }

    private fun initListeners() {//列表滑动事件
        // Refresh asks for load(true) and load-more for load(false); the autoRefresh below starts
        // the first refresh once both listeners are in place.
        findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.apply {
            this.setOnRefreshListener(OnRefreshListener { presenter.load(true) })
        }
        findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.apply {
            this.setOnLoadMoreListener(OnLoadMoreListener { presenter.load(false) })
        }
        findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.apply {
            this.autoRefresh()
        }
        findViewById<TextView>(R.id.refresh).setOnClickListener {
            // Resets the error view to state -1 before refreshing the layout again.
            this.loadFailureUtils.showState(-1)
            findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.apply {
                this.autoRefresh()
            }
        }
    }

    private fun initNetError() {
        val llNetError = findViewById<View>(R.id.ll_net_error) as LinearLayout
        // The cast throws ClassCastException if pull_to_refresh is not a SmartRefreshLayout; this
        // same layout is what the controller receives as its content view.
        val contentView = findViewById<View>(R.id.pull_to_refresh) as SmartRefreshLayout
        loadFailureUtils = NetErrorController(llNetError, contentView)
    }

    /**
     * The layout manager is set before the adapter, and each step is skipped if the RecyclerView
     * lookup returns null.
     */
    override fun bindAdapter(mAdapter: RecyclerView.Adapter<*>) {
        findViewById<RecyclerView>(R.id.data_recyclerview)?.apply {
            layoutManager = LinearLayoutManager(this@CoverPraiseActivity
                    , LinearLayoutManager.VERTICAL, false)
        }
        findViewById<RecyclerView>(R.id.data_recyclerview)?.apply {
            adapter = mAdapter
        }
    }

    override fun finishLoading(noMore: Boolean, refresh: Boolean) {
        // It returns early once the activity is finishing, so neither the error view nor the
        // refresh layout is touched on a screen that is closing.
        if (isFinishing) {
            return
        }
        loadFailureUtils.showState(-1)
        // There are four cases. For example, refresh=false with noMore=true calls
        // finishLoadMoreWithNoMoreData, and refresh=true with noMore=false calls a plain
        // finishRefresh.
        if (noMore) {
            if (refresh) {
                findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.apply {
                    this.finishRefreshWithNoMoreData()
                }
            } else {
                findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.apply {
                    this.finishLoadMoreWithNoMoreData()
                }
            }
        } else {
            if (refresh) {
                findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.apply {
                    this.finishRefresh()
                }
            } else {
                findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.apply {
                    this.finishLoadMore()
                }
            }
        }
    }

    /**
     * This is a no-op, so tapping a user opens nothing here.
     */
    override fun openUser(userId: Int) {

    }

    override fun setPresenter(t: ListStatusContract.View2) {
        presenter = t
        // The presenter is given the launching Intent as soon as it is stored.
        presenter.accept(intent)
    }

    /**
     * This is a no-op, so errors are not shown.
     */
    override fun onError2(code: Int, message: String) {
    }

    /**
     * This is a no-op, so warnings are dropped.
     */
    override fun onWarning(code: Int, message: String) {
    }

    /**
     * Codes 0 and 1 map directly to showState; other codes go to handleApiError. closeHeaderOrFooter runs on
     * the refresh layout in every case.
     */
    override fun onResponse2(code: Int, resp: Resp<*>?) {
        when (code) {
            0 -> loadFailureUtils.showState(0)
            1 -> loadFailureUtils.showState(1)
            else -> {
                handleApiError(resp)
            }
        }
        findViewById<SmartRefreshLayout>(R.id.pull_to_refresh)?.apply {
            this.closeHeaderOrFooter()
        }
    }
}
