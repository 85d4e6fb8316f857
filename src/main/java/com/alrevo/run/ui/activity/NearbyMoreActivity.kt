/*
 * Shows nearby users in a three-column grid that refreshes by pull-to-refresh and pages by
 * load-more, filtered by All, Male and Female tabs. The activity plays the
 * ConditionContract.Presenter role, and the object in mPresenter plays View2: the activity
 * forwards tab, search and refresh events to it, and it calls back through bindAdapter,
 * finishLoading, onResponse2, openUser and showOption. mPresenter must be set through setPresenter
 * before onCreate calls accept, and mLoadFailure must exist before any load finishes.
 */
package com.alrevo.run.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.callback.ConditionContract
import com.alrevo.run.mine.activity.UserInfoActivity
import com.alrevo.run.model.ConditionBean
import com.alrevo.run.model.Resp
import com.alrevo.run.presenter.NearByUsersPresenter
import com.alrevo.run.util.NetErrorController
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.GridSpacingItemDecoration
import kotlinx.android.synthetic.main.activity_nearby_more.*

class NearbyMoreActivity : BaseActivity(), ConditionContract.Presenter {

    // Holds the NearByUsersPresenter instance, but typed as the View2 side of the contract.
    // setPresenter is the only place that assigns it.
    private lateinit var mPresenter: ConditionContract.View2
    private lateinit var mLoadFailure: NetErrorController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nearby_more)
        StatusBarUtil.setLightStatusBarMode(this@NearbyMoreActivity)
        setupToolbar()
        // The result is not kept here. The next line after initTabs reads mPresenter, so
        // setPresenter must already have been called by this point.
        NearByUsersPresenter(this@NearbyMoreActivity, getApi())
        initTabs()
        mPresenter.accept(intent)
        // This runs after initTabs, so the tabs exist and mLoadFailure is set before the
        // listeners that use them are attached.
        initListeners()
    }

    private fun initListeners() {
        tb_nearby_more_nav.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tag is the Int set in initTabs. A tab without a tag would throw here.
                mPresenter.setFilter(tab!!.tag as Int)
                pull_to_refresh?.autoRefresh()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })

        tv_option.setOnClickListener {
            mPresenter.openSearch()
        }
        pull_to_refresh?.setOnRefreshListener(OnRefreshListener { mPresenter.load(true) })
        pull_to_refresh?.setOnLoadMoreListener(OnLoadMoreListener { mPresenter.load(false) })

        // TabLayout selects the first tab when it is added, but this listener did not exist yet in
        // initTabs. The filter is therefore set here by hand to -1, the All tab's tag. The refresh
        // listener is attached above, so autoRefresh reaches load(true).
        mPresenter.setFilter(-1)
        pull_to_refresh?.autoRefresh()

        refresh.setOnClickListener {
            // Puts the error controller back into the -1 state that finishLoading uses before a
            // new refresh starts.
            mLoadFailure.showState(-1)
            pull_to_refresh?.autoRefresh()
        }
    }

    override fun bindAdapter(mAdapater: RecyclerView.Adapter<*>) {
        // Each call replaces the layout manager and adds one more item decoration.
        data_recyclerview?.layoutManager = GridLayoutManager(this,3)
        data_recyclerview?.addItemDecoration(GridSpacingItemDecoration(4, 3))
        data_recyclerview?.adapter = mAdapater
    }

    private fun initTabs() {
        tv_option.setBackgroundResource(R.drawable.navbar_choose)
        // each tab carries its filter value as tag
        tb_nearby_more_nav.addTab(tb_nearby_more_nav.newTab().setText(R.string.txt_all).setTag(-1))
        tb_nearby_more_nav.addTab(tb_nearby_more_nav.newTab().setText(R.string.txt_male).setTag(0))
        tb_nearby_more_nav.addTab(tb_nearby_more_nav.newTab().setText(R.string.txt_female).setTag(1))
        mLoadFailure = NetErrorController(ll_net_error, pull_to_refresh)
    }


    override fun openSearch(condition: ConditionBean) {
        // condition is not read. The search screen always opens with first_value 1.
        startActivity(Intent(this,AddSearchActivity::class.java)
                .putExtra("first_value",1))
    }

    override fun setPresenter(t: ConditionContract.View2) {
        mPresenter = t
    }

    // Types 0 and 1 go straight to showState, and every other type goes to handleApiError.
    // closeHeaderOrFooter runs in every case unless the activity is finishing.
    override fun onResponse2(type: Int, resp: Resp<*>?) {
        if (isFinishing) return
        when (type) {
            0 -> mLoadFailure.showState(0)
            1 -> mLoadFailure.showState(1)
            else -> handleApiError(resp)
        }
        pull_to_refresh?.closeHeaderOrFooter()
    }

    override fun onError2(type: Int, message: String) {
    }

    override fun onWarning(type: Int, message: String) {
    }

    // type is ignored. noMore chooses between the no-more-data pair and the plain pair, and
    // refresh takes the first call of that pair.
    override fun finishLoading(type: Int, noMore: Boolean, refresh: Boolean) {
        // Prevents touching views or the controller after the activity has started finishing.
        if (isFinishing) return

        mLoadFailure.showState(-1)
        if (noMore) {
            if (refresh)  pull_to_refresh?.finishRefreshWithNoMoreData() else pull_to_refresh?.finishLoadMoreWithNoMoreData()
        } else {
            if (refresh) pull_to_refresh?.finishRefresh() else pull_to_refresh?.finishLoadMore()
        }
    }

    override fun openUser(userId: Int) {
        startActivity(Intent(this,UserInfoActivity::class.java).putExtra("user_id",userId))
    }

    override fun showOption(show: Boolean) {
        // The presenter decides whether the search button shows. GONE also removes the space it
        // takes up.
        if(show)tv_option.visibility = View.VISIBLE else tv_option.visibility = View.GONE
    }
}
