package com.alrevo.run.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.callback.FilterContract
import com.alrevo.run.model.Resp
import com.alrevo.run.presenter.NearByTeamsPresenter
import com.alrevo.run.util.NetErrorController
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_nearby_team_more.*

class NearbyTeamMoreActivity : BaseActivity(), FilterContract.Presenter {

    // Assigned only in setPresenter. initTabs reads it first, so setPresenter must run
    // before that.
    private lateinit var mPresenter: FilterContract.View2
    private lateinit var mLoadFailure: NetErrorController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nearby_team_more)
        StatusBarUtil.setLightStatusBarMode(this)
        setupToolbar()
        NearByTeamsPresenter(this, api)
        // This calls mPresenter.setFilter(0) and creates mLoadFailure. It must come after
        // presenter setup and before initListeners.
        initTabs()
        mPresenter.accept(this.intent)
        initListeners()
    }

    private fun initListeners() {
        tb_nearby_more_nav.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tags here are 0 and 1, not -1/0/1 as in NearbyMoreActivity. The Int cast
                // throws for a non-Int tag.
                mPresenter.setFilter(tab!!.tag as Int);pull_to_refresh?.autoRefresh()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        pull_to_refresh?.setOnRefreshListener(OnRefreshListener { mPresenter.load(true) })
        pull_to_refresh?.setOnLoadMoreListener(OnLoadMoreListener { mPresenter.load(false) })
        refresh.setOnClickListener {
            mLoadFailure.showState(-1)
            pull_to_refresh?.autoRefresh()
        }
        pull_to_refresh?.autoRefresh()
        // This button opens the search screen with first_value 0, while the same button in
        // NearbyMoreActivity opens it with first_value 1 through the presenter.
        tv_option.setOnClickListener {
            startActivity(Intent(this, AddSearchActivity::class.java).putExtra("first_value", 0))
        }
    }


    private fun initTabs() {
        tv_option.setBackgroundResource(R.drawable.navbar_choose)
        // each tab carries its filter value as tag
        tb_nearby_more_nav.addTab(tb_nearby_more_nav.newTab().setText(R.string.txt_all).setTag(0))
        tb_nearby_more_nav.addTab(tb_nearby_more_nav.newTab().setText(R.string.txt_distance).setTag(1))
        // 0 is the first tab's tag, so the starting filter matches that tab.
        mPresenter.setFilter(0)
        mLoadFailure = NetErrorController(ll_net_error, pull_to_refresh)
    }

    override fun bindAdapter(mAdapater: RecyclerView.Adapter<*>) {
        data_recyclerview?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        data_recyclerview?.adapter = mAdapater
    }

    // noMore chooses between the no-more-data pair and the plain pair, and refresh takes the first
    // call of that pair.
    override fun finishLoading(noMore: Boolean, refresh: Boolean) {
        if (isFinishing) return

        mLoadFailure.showState(-1)
        if (noMore) {
            if (refresh) pull_to_refresh?.finishRefreshWithNoMoreData() else  pull_to_refresh?.finishLoadMoreWithNoMoreData()
        } else {
            if (refresh) pull_to_refresh?.finishRefresh() else  pull_to_refresh?.finishLoadMore()
        }
    }

    override fun setPresenter(t: FilterContract.View2) {
        mPresenter = t
    }


    // Errors and warnings end with the same closeHeaderOrFooter call as onResponse2 and leave the error view
    // unchanged.
    override fun onError2(type: Int, message: String) {
        pull_to_refresh?.closeHeaderOrFooter()
    }

    override fun onWarning(type: Int, message: String) {
        pull_to_refresh?.closeHeaderOrFooter()
    }

    override fun onResponse2(type: Int, resp: Resp<*>?) {
        if (isFinishing) return
        when (type) {
            0 -> mLoadFailure.showState(0)
            1 -> mLoadFailure.showState(1)
            else -> handleApiError(resp)
        }
        pull_to_refresh?.closeHeaderOrFooter()
    }

    override fun openTeam(teamType: Int, teamId: Int) {
        startActivity(Intent(this@NearbyTeamMoreActivity, TeamDetailsActivityNew::class.java).also {
            it.putExtra("team_id", teamId)
            it.putExtra("team_type", teamType)
        })

    }

    override fun showOption(show: Boolean) {
        // GONE takes the option button out of the layout instead of only hiding it.
        if(show)tv_option.visibility = View.VISIBLE else tv_option.visibility = View.GONE
    }
}
