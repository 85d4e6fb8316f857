/*
 * Runs a condition-based search that lists either runners or teams, paging results from the friend
 * or team service into a list adapter. The ConditionBean read in accept carries the type that
 * picks the branch. initAdapter builds the matching adapter, hands it to the view and wires item
 * clicks to openUser or openTeam. load dispatches to loadPersons or loadTeams, which share the
 * page counter and pageSize, build a ConditionRequestBean from the condition plus the stored
 * latitude and longitude, and report through onResponse2 or finishLoading.
 */
package com.alrevo.run.presenter

import android.content.Intent
import android.view.View
import com.alrevo.run.adapter.FamousRunnerAdapter
import com.alrevo.run.adapter.OnItemClickListener
import com.alrevo.run.adapter.SearchTeamAdapter
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.callback.ConditionApplyContract
import com.alrevo.run.model.ConditionBean
import com.alrevo.run.model.ConditionRequestBean
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.SearchRunnerBean
import com.alrevo.run.model.SearchTeamBean
import com.alrevo.run.util.PreferenceManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchPresenter2 : ConditionApplyContract.View2 {
    private val view: ConditionApplyContract.Presenter
    private lateinit var personAdapter: FamousRunnerAdapter
    private lateinit var teamAdapter: SearchTeamAdapter
    private lateinit var conditionBean: ConditionBean
    private val api: ServiceGenerator
    /**
     * Team search keeps 10; initAdapter sets 18 for runner search before any load, so the first
     * request already uses it.
     */
    private var pageSize = 10
    /**
     * The page counter is 1-based and shared by both loaders. It resets to 1 on refresh and
     * advances after each successful, non-empty response.
     */
    private var page = 1

    /**
     * Registration through attachView comes first, so the view holds this instance before
     * initAdapter calls showPersonResults or showTeamResults. initAdapter reads conditionBean.type
     * here, and conditionBean is only assigned in accept.
     */
    constructor(mView: ConditionApplyContract.Presenter, api: ServiceGenerator) {
        this.view = mView
        this.api = api
        this.view.attachView(this)
        initAdapter(conditionBean.type)
    }

    // type 0: runner search, type 1: team search
    fun initAdapter(type: Int) {
        when (type) {
            0 -> {
                personAdapter = FamousRunnerAdapter()
                pageSize = 18
                view.showPersonResults(conditionBean,personAdapter)
                personAdapter.setOnItemClickListener(object : OnItemClickListener<SearchRunnerBean> {
                    override fun onItemClick(position: Int, bean: SearchRunnerBean?, view: View?) {
                       // The this@SearchPresenter2 label is needed because the listener's own view
                       // parameter shadows the presenter's view field.
                       this@SearchPresenter2.view.openUser(bean!!.user_id)
                    }
                })
            }
            1 -> {
                teamAdapter = SearchTeamAdapter()
                view.showTeamResults(conditionBean,teamAdapter)
                teamAdapter.setOnItemClickListener(object : OnItemClickListener<SearchTeamBean> {
                    override fun onItemClick(position: Int, bean: SearchTeamBean?, view: View?) {

                        // 1 when the user already belongs to the clicked team, else 2
                        val team_status =
                                if (PreferenceManager.getUser().need_team || PreferenceManager.getUser().team_info == null) {
                                    2
                                } else {
                                    val team_id = PreferenceManager.getUser().team_info.id
                                    // The team ids are compared as text, so a stored id "42"
                                    // matches a clicked team_id of 42 and yields 1.
                                    if (team_id == bean!!.team_id.toString())
                                        1
                                    else 2
                                }
                        this@SearchPresenter2.view.openTeam(team_status,bean!!.team_id)
                    }
                })
            }
        }
    }

    override fun accept(intent: Intent) {
        // This must run before load, since every request reads conditionBean.
        this.conditionBean = intent.getParcelableExtra<ConditionBean>("first_value")
    }

    /**
     * Refresh empties the adapter and restarts at page 1; otherwise the next page is appended. The
     * literal zeros fill the slots that loadTeams fills with team conditions.
     */
    fun loadPersons(refresh: Boolean) {
        if (refresh) {
            personAdapter.clearItems()
            page = 1
        }
        val service = api.getFriendService()
        service.searchRunner(ConditionRequestBean(
                conditionBean.location.city_id,
                conditionBean.location.district,
                0,
                PreferenceManager.getLat(),
                PreferenceManager.getLon(),
                conditionBean.personCondition.maxAge,
                0,
                0,
                conditionBean.personCondition.minAge,
                0,0,
                page,
                pageSize,
                "",
                conditionBean.location.proviceId,
                conditionBean.personCondition.personType,
                "",
                1)
        ).enqueue(object : Callback<Resp<OfficialEventList<SearchRunnerBean>>> {
            override fun onFailure(call: Call<Resp<OfficialEventList<SearchRunnerBean>>>?, t: Throwable?) {
                // A network failure is reported as code 0 with an empty Resp.
                view.onResponse2(0, Resp<Any>())
            }

            override fun onResponse(call: Call<Resp<OfficialEventList<SearchRunnerBean>>>?, response: Response<Resp<OfficialEventList<SearchRunnerBean>>>?) {
                // A non-success HTTP status, or a body code other than 1, passes the HTTP code and
                // body to the view, and the page is not advanced.
                if (!response!!.isSuccessful || response.code() != 200 || response.body()!!.code != 1) {
                    view.onResponse2(response.code(), response.body())
                    return
                }
                val list = response.body()!!.data!!
                personAdapter.addItems(list.list)
                // The checks use the adapter's accumulated count, not the size of this page. An
                // empty adapter reports code 1 as "no results". If the count is below the current
                // page number (e.g. 2 items while on page 3), loading is marked finished.
                // Otherwise the finished flag follows !isHasNextPage, e.g. page 1 returning 18
                // items with more available moves to page 2 with false.
                if (personAdapter.itemCount == 0) {
                    view.onResponse2(1, response.body())
                } else if (personAdapter.itemCount < page) {
                    page++
                    view.finishLoading( true,refresh)
                } else {
                    page++
                    view.finishLoading(!list.isHasNextPage,refresh)
                }
            }
        })
    }

    /**
     * Mirrors loadPersons against the team service, sending team type, member-count and kilometre
     * ranges, zero ages, and 2 where runner search sends personType.
     */
    fun loadTeams(refresh: Boolean) {
        if (refresh) {
            teamAdapter.clear()
            page = 1
        }
        val service = api.getTeamService()
        service.searchTeam(ConditionRequestBean(
                conditionBean.location.city_id,
                conditionBean.location.district,
                conditionBean.teamConditionBean.teamType,
                PreferenceManager.getLat(),
                PreferenceManager.getLon(),
                0,
                conditionBean.teamConditionBean.maxPersonCount,
                conditionBean.teamConditionBean.maxKilometer,
                0,
                conditionBean.teamConditionBean.minPersonCount,
                conditionBean.teamConditionBean.minKilometer,
                page,
                pageSize,
                "",
                conditionBean.location.proviceId,
                2,
                "",
                1)
        ).enqueue(object : Callback<Resp<OfficialEventList<SearchTeamBean>>> {
            override fun onFailure(call: Call<Resp<OfficialEventList<SearchTeamBean>>>?, t: Throwable?) {
                // Failure is reported the same way as in runner search: code 0 with an empty Resp.
                view.onResponse2(0, Resp<Any>())
            }

            override fun onResponse(call: Call<Resp<OfficialEventList<SearchTeamBean>>>?, response: Response<Resp<OfficialEventList<SearchTeamBean>>>?) {
                if (!response!!.isSuccessful || response.code() != 200 || response.body()!!.code != 1) {
                    view.onResponse2(response.code(), response.body())
                    return
                }
                val list = response.body()!!.data!!
                teamAdapter.addTeams(list.list)
                // Same outcome rules as runner search, applied to teamAdapter's accumulated count.
                if (teamAdapter.itemCount == 0) {
                    view.onResponse2(1, response.body())
                } else if (teamAdapter.itemCount < page) {
                    page++
                    view.finishLoading( true,refresh)
                } else {
                    page++
                    view.finishLoading(!list.isHasNextPage,refresh)
                }
            }
        })
    }

    override fun load(refresh: Boolean) {
        // Only types 0 and 1 load anything. Other values make load do nothing.
        when (conditionBean.type) {
            0 -> loadPersons(refresh)
            1 -> loadTeams(refresh)
        }
    }

}
