/*
 * Shows either a user list or, when opened with a nonzero dynamic_id extra, the loadPraiseUsers
 * list for that moment id, in a pull-to-refresh layout. momentId is read once in onCreate and
 * passed to FollowPresenterImpl along with this and api. That object is not kept, and mPresenter
 * is only assigned in setPresenter, so the assignment must happen before the first refresh fires.
 * Refresh and load-more gestures call the presenter, which reports back through bindAdapter,
 * finishLoading and onResponse2. Those callbacks also switch the NetErrorController wrapped around
 * ll_net_error and pull_to_refresh. openUser starts UserInfoActivity with the chosen id.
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
import com.alrevo.run.callback.ListStatusContract
import com.alrevo.run.mine.activity.UserInfoActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.presenter.FollowPresenterImpl
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.NetErrorController
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_follow.*

class FollowActivity : BaseActivity(), ListStatusContract.Presenter {

    private lateinit var mPresenter: ListStatusContract.View2

    private lateinit var mLoadFailure: NetErrorController
    // Zero means no moment id; the value is fixed after onCreate and read by both gesture
    // listeners.
    private var momentId: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_follow)
        setupToolbar()

        // Without the extra, or with a value of 0, momentId stays 0, which selects the load
        // path in the refresh callbacks.
        if (intent.hasExtra("dynamic_id")) {
            momentId = intent.getIntExtra("dynamic_id", 0)
            CommonUtils.logMessage("has Extra momentId = $momentId", "FollowActivity")
        }

        if (momentId != 0) {
            // Only the nonzero case replaces the title; with 0 the toolbar keeps its existing
            // title.
            setTitleText("点赞的人")
        }

        // Built after momentId is settled, so the presenter receives the same id the listeners
        // later use.
        FollowPresenterImpl(this, api, momentId)

        StatusBarUtil.setLightStatusBarMode(this)
        // Assigns mLoadFailure before initListeners registers the retry listener that uses it.
        initNetError()
        initListeners()
    }


    private fun initListeners() {

        // Both listeners split the same way: loadPraiseUsers with momentId when nonzero, else
        // load. The flag is true here and false in the next listener.
        pull_to_refresh?.setOnRefreshListener(OnRefreshListener {
            if (momentId != 0) {
                mPresenter.loadPraiseUsers(true, momentId)
            } else {
                mPresenter.load(true)
            }

        })

        pull_to_refresh?.setOnLoadMoreListener(OnLoadMoreListener {

            if (momentId != 0) {
                mPresenter.loadPraiseUsers(false, momentId)
            } else {
                mPresenter.load(false)
            }

        })
        // Fires the refresh listener at open, so the first page already follows the momentId split
        // above.
        pull_to_refresh?.autoRefresh()

        // Retry clears to state -1 and reruns autoRefresh, which again goes through the momentId
        // split.
        refresh.setOnClickListener {
            mLoadFailure.showState(-1)
            pull_to_refresh?.autoRefresh()
        }
    }

    private fun initNetError() {
        mLoadFailure = NetErrorController(ll_net_error, pull_to_refresh)
    }

    override fun bindAdapter(mAdapter: RecyclerView.Adapter<*>) {
        data_recyclerview?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        data_recyclerview?.adapter = mAdapter
    }

    override fun finishLoading(noMore: Boolean, refresh: Boolean) {
        // Returns before touching any views once the activity is finishing.
        if (isFinishing) return
        mLoadFailure.showState(-1)
        // Picks one of four finish calls; for example noMore=false with refresh=true just ends the
        // refresh without marking that no more data exists.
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

    override fun setPresenter(t: ListStatusContract.View2) {
        mPresenter = t
    }

    override fun onResponse2(what: Int, resp: Resp<*>?) {
        // Only codes 0 and 1 map to a state; any other code goes to handleApiError with a possibly
        // null resp, and closeHeaderOrFooter runs in every case.
        when (what) {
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
