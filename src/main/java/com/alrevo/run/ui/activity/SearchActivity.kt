/*
 * Runs a search screen that sends typed queries and pull gestures to a presenter object, then
 * reacts to its callbacks. onResponse2 maps status codes onto the error-view controller,
 * bindAdapter installs the list adapter and sets up the search box, and finishLoading ends the
 * pull gesture. Open requests start user or team detail screens. mPresenter and mLoadFailureUtils
 * are lateinit, so setPresenter must have been called and initViews must have run before any
 * listener or callback fires.
 */
package com.alrevo.run.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.callback.MessageContract
import com.alrevo.run.mine.activity.UserInfoActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.presenter.SearchPresenter
import com.alrevo.run.util.NetErrorController
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.SearchView
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity: BaseActivity(),MessageContract.Presenter{

    private lateinit var mLoadFailureUtils: NetErrorController

    // Assigned only in setPresenter; reading it earlier throws
    // UninitializedPropertyAccessException.
    private lateinit var mPresenter :MessageContract.View2

    override fun setPresenter(presenter: MessageContract.View2) {
        mPresenter = presenter
        // The presenter gets the launching intent as soon as it is attached, before any search or
        // load call can reach it.
        mPresenter.accept(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        StatusBarUtil.setLightStatusBarMode(this)
        // The new object is not stored here; mPresenter is only assigned through setPresenter.
        SearchPresenter(this,api)
        initViews()
        initListeners()
    }
    private fun initListeners() {

        sv_search.setOnOptionListener(object : SearchView.OnOptionListener{
            override fun onSearch(view: View, content: String) {
                mPresenter.search(content)
            }

            override fun onCancel(view: View) {
               onBackPressed()
            }

        })
        // pull down reloads from the start
        pull_to_refresh?.setOnRefreshListener(OnRefreshListener {
            mPresenter.load(true)
        })

        // pull up loads the next page
        pull_to_refresh?.setOnLoadMoreListener(OnLoadMoreListener {
            mPresenter.load(false)
        })
    }


    private fun initViews() {
        sv_search.hideKeyboard(this)
        // Must run before any onResponse2 or finishLoading call, as both use mLoadFailureUtils
        // unchecked.
        mLoadFailureUtils = NetErrorController(ll_net_error, pull_to_refresh)
    }

    // Codes -3, -2, 0 and 1 go straight to the controller as display states; any other code,
    // including null resp, goes to handleApiError.
    override fun onResponse2(code: Int, resp: Resp<*>?) {
        when(code){
            -3-> mLoadFailureUtils.showState(-3)
            -2-> mLoadFailureUtils.showState(-2)
            0 -> mLoadFailureUtils.showState(0)
            1 -> mLoadFailureUtils.showState(1)
            else-> handleApiError(resp)
        }
        // Runs for every code, so the pull header or footer never stays open after a response.
        pull_to_refresh?.closeHeaderOrFooter()
    }


    override fun onWarning(code: Int, message: String) {

    }

    // Only code 0 shows a toast; any other code is dropped silently.
    override fun onError2(code: Int, message: String) {
        if(code == 0){
            Toast.makeText(this,message,Toast.LENGTH_SHORT).show()
        }
    }

    override fun autoRefresh() {
        pull_to_refresh?.autoRefresh()
    }

    override fun bindAdapter(type: Int, mAdapter: RecyclerView.Adapter<*>) {

        data_recyclerview?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        data_recyclerview?.adapter = mAdapter

        // Type 0 also switches the box to numeric input, type 1 only changes the hint, and any
        // other type leaves the box unchanged.
        when (type) {
            0 -> {
                sv_search.setHintText(R.string.txt_search_notify)
                sv_search.setNumericInputType()
            }
            1->{
                sv_search.setHintText(R.string.txt_search_person_hint)
            }
            else -> {}
        }
    }

    override fun finishLoading(noMore: Boolean, refresh: Boolean) {
        // Skips all view updates once the activity is closing.
        if (isFinishing) return

        // Every finished load sets state -1, whatever noMore and refresh are.
        mLoadFailureUtils.showState(-1)

        // noMore picks the pair of calls to use; refresh picks between them.
        if (noMore) {
            // For example, noMore=true and refresh=false ends a pull-up with
            // finishLoadMoreWithNoMoreData.
            if(refresh){
                pull_to_refresh?.finishRefreshWithNoMoreData()
            }else{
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

    override fun openUser(userId: Int) {
        startActivity(Intent(this, UserInfoActivity::class.java).putExtra("user_id",userId))
    }

    // Both values are forwarded unchanged as Int extras, with no check on teamId or type.
    override fun openTeam(type: Int, teamId: Int) {
        val intent = Intent(this,TeamDetailsActivityNew::class.java)
        intent.putExtra("team_id",teamId)
        intent.putExtra("team_type",type)
        startActivity(intent)
    }
}
