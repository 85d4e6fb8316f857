/*
 * Shows the results of a person or team filter search as a row of labels summing up the filter,
 * above a grid of persons or a list of teams. onCreate sets up the layout and toolbar, creates a
 * SearchPresenter2, builds the error controller, then registers the listeners. initListeners ends
 * with autoRefresh, which leads to mPresenter.load(true). The presenter calls back through
 * showPersonResults or showTeamResults, finishLoading and onResponse2, and item taps come back
 * through openUser and openTeam. mPresenter is set only by setPresenter, and the refresh,
 * load-more and retry handlers read it.
 */
package com.alrevo.run.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.callback.ConditionApplyContract
import com.alrevo.run.mine.activity.UserInfoActivity
import com.alrevo.run.model.ConditionBean
import com.alrevo.run.model.Resp
import com.alrevo.run.presenter.SearchPresenter2
import com.alrevo.run.util.NetErrorController
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.GridSpacingItemDecoration
import kotlinx.android.synthetic.main.activity_search_result.*

class SearchResultActivity : BaseActivity(), ConditionApplyContract.Presenter {

    private lateinit var mPresenter: ConditionApplyContract.View
    private lateinit var mLoadFailure: NetErrorController


    override fun setPresenter(presenter: ConditionApplyContract.View) {
        mPresenter = presenter
        // The Intent is passed on right after the field is set, so presenter code reached from
        // accept can already use this activity.
        presenter.accept(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search_result)
        StatusBarUtil.setLightStatusBarMode(this)
        setupToolbar()
        // This instance is not stored here. The refresh listener reads mPresenter, so setPresenter
        // must have run before any refresh fires.
        SearchPresenter2(this, api)
        // mLoadFailure is created before initListeners, because its click listener and
        // pull_to_refresh calls lead to code that reads it.
        initNetError()
        initListeners()
    }

    private fun initListeners() {

        pull_to_refresh?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                mPresenter.load(true)
            }
        })

        pull_to_refresh?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                mPresenter.load(false)
            }
        })


        // Called after both listeners are registered, so the first load reaches onRefresh and
        // calls load(true).
        pull_to_refresh?.autoRefresh()

        refresh.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Retry: clears the error view before refreshing again.
                mLoadFailure.showState(-1)
                pull_to_refresh?.autoRefresh()

            }
        })
    }

    private fun initNetError() {
        mLoadFailure = NetErrorController(ll_net_error, pull_to_refresh)
    }


    // Errors reported here are ignored.
    override fun onError2(code: Int, message: String) {
    }

    // Labels are added in this order: person type, age range, city, district.
    override fun showPersonResults(mPersionCondition: ConditionBean, mAdapater: RecyclerView.Adapter<*>) {

        //筛选条件
        val conditions = mutableListOf<String>()
        // A personType outside 0 to 2 adds no type label.
        when (mPersionCondition.personCondition.personType) {
            0 -> {
                conditions.add("男神")
            }
            1 -> {
                conditions.add("女神")
            }
            2 -> {
                conditions.add("全部")
            }
        }
        when {
            // A bound of 0 means there is no limit on that side. For example, min=0 and max=0
            // gives "年龄:不限", min=18 and max=0 gives "18岁及以上", and min=18 and max=30 gives
            // "18-30岁".
            mPersionCondition.personCondition.maxAge == 0 && mPersionCondition.personCondition.minAge == 0 -> conditions.add("年龄:不限")
            mPersionCondition.personCondition.minAge == 0 -> conditions.add(mPersionCondition.personCondition.maxAge.toString() + "岁及以下")
            mPersionCondition.personCondition.maxAge == 0 -> conditions.add(mPersionCondition.personCondition.minAge.toString() + "岁及以上")
            else -> conditions.add(mPersionCondition.personCondition.minAge.toString() + "-" + mPersionCondition.personCondition.maxAge.toString() + "岁")
        }

        // City and district are checked separately, so a district label can appear without a city
        // label.
        if (mPersionCondition.location.city_id != 0) {
            conditions.add(mPersionCondition.location.cityName)
        }
        if (mPersionCondition.location.district != 0) {
            conditions.add(mPersionCondition.location.districtName)
        }
        lb_search_conditions.setLabels(conditions)

        //人员结果
        data_recyclerview?.layoutManager = GridLayoutManager(this, 3)
        // The decoration is built with the same column count, 3, as the GridLayoutManager above.
        data_recyclerview?.addItemDecoration(GridSpacingItemDecoration(8, 3))

        data_recyclerview?.adapter = mAdapater


    }

    // The id opens UserInfoActivity under "user_id".
    override fun openUser(userId: Int) {
        startActivity(Intent(this, UserInfoActivity::class.java).putExtra("user_id", userId))
    }


    // Both the team id and the team type are sent as extras to TeamDetailsActivityNew.
    override fun openTeam(teamType: Int, teamId: Int) {
        //跳转到详情
        val intent = Intent(this, TeamDetailsActivityNew::class.java)
        intent.putExtra("team_id", teamId)
        intent.putExtra("team_type", teamType)
        startActivity(intent)
    }

    override fun onResponse2(code: Int, resp: Resp<*>?) {
        // Skips all view updates once the activity is finishing.
        if (isFinishing) return
        // Only codes 0 and 1 are passed to showState; every other code, including -2 and -3, goes
        // to handleApiError.
        when (code) {
            0 -> mLoadFailure.showState(0)
            1 -> mLoadFailure.showState(1)
            else -> handleApiError(resp)
        }
        // Called for every handled code, so the refresh or load-more indicator always closes.
        pull_to_refresh?.closeHeaderOrFooter()

    }

    override fun onWarning(code: Int, message: String) {}

    // Same labelling as showPersonResults but for team filters, shown in a vertical list instead of a
    // grid.
    override fun showTeamResults(mTeamCondition: ConditionBean, mAdapater: RecyclerView.Adapter<*>) {
        //筛选条件
        val conditions = mutableListOf<String>()
        // For teams, 0 means all types, and a teamType outside 0 to 2 adds no label.
        when (mTeamCondition.teamConditionBean.teamType) {
            0 -> {
                conditions.add("全部")
            }
            1 -> {
                conditions.add("已认证")
            }
            2 -> {
                conditions.add("未认证")
            }
        }
        when {
            // Same 0-means-no-limit rule as for age. For example, min=5 and max=0 gives "5km及以上",
            // and min=5 and max=20 gives "5-20km".
            mTeamCondition.teamConditionBean.minKilometer == 0 && mTeamCondition.teamConditionBean.maxKilometer == 0 -> conditions.add("公里:不限")
            mTeamCondition.teamConditionBean.minKilometer == 0 -> conditions.add(mTeamCondition.teamConditionBean.maxKilometer.toString() + "km及以下")
            mTeamCondition.teamConditionBean.maxKilometer == 0 -> conditions.add(mTeamCondition.teamConditionBean.minKilometer.toString() + "km及以上")
            else -> conditions.add(mTeamCondition.teamConditionBean.minKilometer.toString() + "-" + mTeamCondition.teamConditionBean.maxKilometer.toString() + "km")
        }

        when {
            // For example, min=0 and max=20 gives "20人及以下", and both at 0 gives "人数:不限".
            mTeamCondition.teamConditionBean.minPersonCount == 0 && mTeamCondition.teamConditionBean.maxPersonCount == 0 -> conditions.add("人数:不限")
            mTeamCondition.teamConditionBean.minPersonCount == 0 -> conditions.add(mTeamCondition.teamConditionBean.maxPersonCount.toString() + "人及以下")
            mTeamCondition.teamConditionBean.maxPersonCount == 0 -> conditions.add(mTeamCondition.teamConditionBean.minPersonCount.toString() + "人及以上")
            else -> conditions.add(mTeamCondition.teamConditionBean.minPersonCount.toString() + "-" + mTeamCondition.teamConditionBean.maxPersonCount.toString() + "人")
        }

        // Location labels follow the same rule as in showPersonResults.
        if (mTeamCondition.location.city_id != 0) {
            conditions.add(mTeamCondition.location.cityName)
        }
        if (mTeamCondition.location.district != 0) {
            conditions.add(mTeamCondition.location.districtName)
        }
        lb_search_conditions.setLabels(conditions)

        // Teams use a single vertical column, while persons use the three-column grid.
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        data_recyclerview?.layoutManager = layoutManager
        data_recyclerview?.adapter = mAdapater

    }

    override fun finishLoading(noMore: Boolean, refresh: Boolean) {
        // Same finishing guard as onResponse2.
        if (isFinishing) return
        mLoadFailure.showState(-1)
        // Safe calls on pull_to_refresh mean that a null view lookup skips the finish call instead
        // of throwing.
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
}
