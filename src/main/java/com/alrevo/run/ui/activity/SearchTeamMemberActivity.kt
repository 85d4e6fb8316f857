/*
 * Lets the user search team members and follow or unfollow them from the results. Submitted search
 * text goes to the presenter's search, pull-to-refresh calls load(true) and load-more calls
 * load(false). The presenter answers through onResponse2, onError2, finishLoading, bindAdapter and
 * the follow callbacks. Building TeamMemberPresenter in onCreate must reach setPresenter before
 * any listener fires.
 */
package com.alrevo.run.ui.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.callback.ItemClickContract
import com.alrevo.run.model.Resp
import com.alrevo.run.presenter.TeamMemberPresenter
import com.alrevo.run.util.NetErrorController
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.SearchView
import kotlinx.android.synthetic.main.activity_member_search.*

class SearchTeamMemberActivity : BaseActivity(), ItemClickContract.Presenter {
    // Assigned in initViews; onResponse2 and finishLoading read it without a null check.
    private lateinit var mLoadFailureUtils: NetErrorController
    // Set only in setPresenter. Because it is lateinit, reading it earlier throws, and the ?.
    // calls on it do not prevent that.
    private lateinit var mPresenter: ItemClickContract.View2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_search)
        StatusBarUtil.setLightStatusBarMode(this)
        // the presenter hands itself back through setPresenter
        TeamMemberPresenter(this, api)
        // mLoadFailureUtils is assigned only here, after the presenter is built, so presenter
        // callbacks that reach it must come later.
        initViews()
        initListeners()
    }

    private fun initListeners() {
        sv_search.setOnOptionListener(object : SearchView.OnOptionListener {
            // The typed text goes to the presenter through search.
            override fun onSearch(view: View, content: String) {
                // 实现搜索逻辑
                mPresenter?.search(content)
            }

            override fun onCancel(view: View) {
                this@SearchTeamMemberActivity.onBackPressed()
            }

        })
        // The flag tells the presenter whether to reload from the start (true, refresh) or fetch
        // the next page (false, load more).
        pull_to_refresh?.setOnRefreshListener(OnRefreshListener { mPresenter?.load(true) })
        pull_to_refresh?.setOnLoadMoreListener(OnLoadMoreListener { mPresenter?.load(false) })
    }

    private fun initViews() {
        sv_search.hideKeyboard(this)
        mLoadFailureUtils = NetErrorController(ll_net_error, pull_to_refresh)
    }

    // Modes -3, -2, 0 and 1 pass straight through as network-error states. Any other mode, for
    // example 2, goes to handleApiError with data. After the isFinishing check, the header or
    // footer is closed for every mode.
    override fun onResponse2(mode: Int, data: Resp<*>?) {
        // Returns before touching views once the activity is closing.
        if(this.isFinishing) {
            return
        }
        when (mode) {
            -3 -> mLoadFailureUtils.showState(-3)
            -2 -> mLoadFailureUtils.showState(-2)
            0 -> mLoadFailureUtils.showState(0)
            1 -> mLoadFailureUtils.showState(1)
            else -> handleApiError(data)
        }

        pull_to_refresh?.closeHeaderOrFooter()
    }

    override fun onWarning(mode: Int, message: String) {
    }

    // Only mode 0 shows value as a toast; all other modes are ignored.
    override fun onError2(mode: Int, value: String) {
        if (mode == 0) {
            Toast.makeText(this, value, Toast.LENGTH_SHORT).show();
        }
    }

    override fun autoRefresh() {
        pull_to_refresh?.autoRefresh()
    }

    // accept(intent) runs right after storing, so the presenter gets the launching intent before
    // any search or load call.
    override fun setPresenter(presenter: ItemClickContract.View2) {
        this.mPresenter = presenter
        this.mPresenter?.accept(intent)
    }

    // Sets a vertical list layout, attaches the presenter's adapter and sets the search hint.
    override fun bindAdapter(mAdapter: RecyclerView.Adapter<*>) {
        data_recyclerview?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        data_recyclerview?.adapter = mAdapter
        sv_search.setHintText(R.string.txt_search_team_notify)
    }

    // Clears the error state with -1, then picks one of four finish calls. For example, empty=true
    // with refresh=false calls finishLoadMoreWithNoMoreData, which stops further load-more.
    override fun finishLoading(empty: Boolean, refresh: Boolean){
        if (this.isFinishing) {
            return
        }
        mLoadFailureUtils.showState(-1)
        if (empty) {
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

    // Casts to ImageView, so a view of another type throws. showFollowed sets the success icon,
    // showUnfollowed restores the follow icon, and position is unused.
    override fun showFollowed(v: View, position: Int) {
        (v as ImageView).setImageResource(R.drawable.button_follow_success)

    }

    override fun showUnfollowed(v: View, position: Int) {
        (v as ImageView).setImageResource(R.drawable.button_follow)
    }
}
