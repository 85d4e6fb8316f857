/*
 * Shows a user list in a pull-to-refresh layout: refresh and load-more gestures call
 * mPresenter.load with true or false, and results come back through bindAdapter, finishLoading and
 * onResponse2. onCreate builds FansPresenterImpl from this and api without keeping it, and
 * mPresenter is only assigned in setPresenter. That assignment must therefore happen before any
 * gesture, or the autoRefresh in initListeners, fires. A NetErrorController built on ll_net_error
 * and pull_to_refresh has its state changed on retry, on finished loads and on each response.
 * openUser opens UserInfoActivity for a chosen id.
 */
package com.alrevo.run.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.callback.SimpleListContract
import com.alrevo.run.mine.activity.UserInfoActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.presenter.FansPresenterImpl
import com.alrevo.run.util.NetErrorController
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_fans.*

class FansActivity : BaseActivity(), SimpleListContract.Presenter {
    // Set only by setPresenter; reading it before that assignment throws
    // UninitializedPropertyAccessException.
    private lateinit var mPresenter: SimpleListContract.View2

    private lateinit var mLoadFailure: NetErrorController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fans)
        FansPresenterImpl(this, api)
        setupToolbar()
        StatusBarUtil.setLightStatusBarMode(this)
        // mLoadFailure is lateinit and used by the retry listener, finishLoading and onResponse2, so it
        // is assigned before initListeners wires them up.
        initNetError()
        initListeners()
    }

    private fun initListeners() {

        pull_to_refresh?.setOnRefreshListener(OnRefreshListener {
            mPresenter.load(true)
        })

        pull_to_refresh?.setOnLoadMoreListener(OnLoadMoreListener {
            mPresenter.load(false)

        })
        // Triggers the refresh listener above when the screen opens, so the first page loads
        // through load(true) without a user gesture.
        pull_to_refresh?.autoRefresh()

        // Retry sets state -1 first, then repeats the same autoRefresh call made on open.
        refresh.setOnClickListener {
            mLoadFailure.showState(-1)
            pull_to_refresh?.autoRefresh()
        }
    }

    private fun initNetError() {
        mLoadFailure = NetErrorController(ll_net_error, pull_to_refresh)
    }

    override fun bindAdapter(mAdapter: RecyclerView.Adapter<*>) {
        // Attaches a vertical, non-reversed LinearLayoutManager together with whichever adapter is
        // passed in; each call replaces both.
        data_recyclerview?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        data_recyclerview?.adapter = mAdapter
    }

    override fun finishLoading(noMore: Boolean, refresh: Boolean) {
        // Skips all layout updates once the activity is finishing.
        if (isFinishing) return
        mLoadFailure.showState(-1)
        // noMore and refresh pick one of four finish calls; for example noMore=true with
        // refresh=false ends a load-more and marks that no further data exists.
        if (noMore) {
            if (refresh) {
                pull_to_refresh?.finishRefreshWithNoMoreData()
            } else {
                pull_to_refresh?.finishLoadMoreWithNoMoreData()
            }
        } else {
            if (refresh) {
                pull_to_refresh?.finishRefresh()
            } else {
                pull_to_refresh?.finishLoadMore()
            }
        }
    }

    override fun setPresenter(t: SimpleListContract.View2) {
        mPresenter = t
    }

    override fun onResponse2(what: Int, resp: Resp<*>?) {
        when (what) {
            // Only codes 0 and 1 map to a state; any other code goes to handleApiError with resp,
            // which may be null. closeHeaderOrFooter runs in every case.
            0 -> mLoadFailure.showState(0)
            1 -> mLoadFailure.showState(1)
            else -> handleApiError(resp)
        }
        pull_to_refresh?.closeHeaderOrFooter()
    }

    override fun openUser(userId: Int) {
        startActivity(Intent(this, UserInfoActivity::class.java).putExtra("user_id", userId))
    }

    override fun onError2(what: Int, message: String) {

    }

    override fun onWarning(what: Int, message: String) {

    }
}
