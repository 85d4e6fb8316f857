/*
 * Drives a search screen that lists either runners or teams, chosen by an int extra in the
 * launching intent. accept must run before anything else: it creates the matching adapter, wires
 * its click and follow callbacks, and binds it to the view. search stores the keyword and asks the
 * view to refresh, which is expected to come back through load and go on to loadPersons or
 * loadTeams. Both loaders share pageNum, resetting it on refresh and advancing it after each
 * non-empty page, and report results through view.onResponse2 status codes or view.finishLoading.
 */
package com.alrevo.run.presenter

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.google.gson.JsonObject
import com.alrevo.run.adapter.OnItemClickListener
import com.alrevo.run.adapter.SearchRunnerAdapter
import com.alrevo.run.adapter.SearchTeamAdapter
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.callback.MessageContract
import com.alrevo.run.callback.ResultCallback
import com.alrevo.run.callback.ResultDispatcher
import com.alrevo.run.model.ConditionRequestBean
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.SearchRunnerBean
import com.alrevo.run.model.SearchTeamBean
import com.alrevo.run.util.PreferenceManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 搜索结果,包含人,和跑步团队
 */
class SearchPresenter(mView: MessageContract.Presenter, api: ServiceGenerator) : MessageContract.View2 {
    /**
     * 0 selects runners and 1 selects teams; any other value creates no adapter, and load then
     * does nothing.
     */
    private var type = 0
    private var view: MessageContract.Presenter

    private val pageSize: Int
    /**
     * The next page to request, shared by both loaders; pageSize stays at 10.
     */
    private var pageNum: Int

    /**
     * Stays empty until search receives non-empty content.
     */
    private var keyword: String

    private var api: ServiceGenerator

    /**
     * Only the adapter matching type is created in accept, so calling the other loader throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var personAdapter: SearchRunnerAdapter
    private lateinit var teamAdapter: SearchTeamAdapter

    init {
        view = mView
        pageSize = 10
        pageNum = 1
        keyword = ""
        // Registers with the view before api is assigned, so the view must not trigger a load
        // during attachView.
        view.attachView(this)
        this.api = api
    }

    override fun search(content: String) {
        // Null and "" are rejected, but whitespace-only text passes and is searched.
        if (TextUtils.isEmpty(content)) {
            view.onError2(0, "请输入内容")
            return
        }

        keyword = content
        // The search is not started here. It waits for the refresh that the view's autoRefresh starts.
        view.autoRefresh()
    }

    override fun accept(intent: Intent) {
        // A missing extra defaults to 0, so the runner list is shown.
        type = intent.getIntExtra("first_value", 0)
        when (type) {
            0 -> {
                //人
                personAdapter = SearchRunnerAdapter()
                personAdapter.setOnFollowListener(object : ResultDispatcher {
                    override fun dispatchResult(
                            isFollowed: Boolean,
                            userId: Int,
                            onFollowCallBackListener: ResultCallback
                    ) {
                        // true goes to addFollow and false to cancelFollow; the adapter's callback
                        // is passed through so it learns whether the request succeeded.
                        if (isFollowed) addFollow(userId, onFollowCallBackListener)
                        else cancelFollow(userId, onFollowCallBackListener)
                    }
                })
                personAdapter.setOnItemClickListener(object : OnItemClickListener<SearchRunnerBean> {
                    override fun onItemClick(position: Int, bean: SearchRunnerBean?, view: View?) {
                        // bean!! throws if the adapter reports a click without an item.
                        this@SearchPresenter.view.openUser(bean!!.user_id)
                    }
                })
                view.bindAdapter(type, personAdapter)
            }

            1 -> {
                //队伍
                teamAdapter = SearchTeamAdapter()
                teamAdapter.setOnItemClickListener(object : OnItemClickListener<SearchTeamBean> {
                    override fun onItemClick(position: Int, bean: SearchTeamBean?, view: View?) {
                        //myTeam 1：本人所在的队伍，2：其他队伍
                        var myTeam: Int
                        // Users with need_team set always get 2; otherwise it is 1 only when the
                        // stored team_info id string equals team_id as text, for example "15"
                        // against 15, and 2 otherwise. getUser()!! throws when no user is stored.
                        myTeam = if (PreferenceManager.getUser()!!.need_team) 2 else if (null != PreferenceManager.getUser()!!.team_info && PreferenceManager.getUser()!!.team_info!!.id.equals(bean!!.team_id.toString())) 1 else 2

                        this@SearchPresenter.view.openTeam(myTeam, bean!!.team_id)
                    }
                })
                view.bindAdapter(type, teamAdapter)

            }

        }

    }

    /**
     * 搜索运动员事件
     */
    fun loadPersons(refresh: Boolean) {
        if (refresh) {
            // Rows are cleared before the request is sent, so old results disappear even if the
            // new request fails.
            personAdapter.clearItems()
            pageNum = 1
        }

        // For runners the keyword goes in this slot and the later string is ""; the team search
        // swaps the two, and every other positional argument is the same.
        api.friendService.searchRunner(ConditionRequestBean(0, 0, 0, PreferenceManager.getLat(), PreferenceManager.getLon(),
                0, 0, 0, 0, 0, 0, pageNum, pageSize, keyword, 0, 2, "", 0))
                .enqueue(object : Callback<Resp<OfficialEventList<SearchRunnerBean>>> {
                    override fun onFailure(call: Call<Resp<OfficialEventList<SearchRunnerBean>>>?, t: Throwable?) {
                        // A network failure is reported as code 0 with an empty Resp.
                        view.onResponse2(0, Resp<Any>())
                    }

                    override fun onResponse(call: Call<Resp<OfficialEventList<SearchRunnerBean>>>?, response: Response<Resp<OfficialEventList<SearchRunnerBean>>>?) {
                        // Success needs HTTP 200, a body code of 1 and non-null data; any other
                        // case falls through to onResponse2(0, body). body()!! throws if the body
                        // is null.
                        if (response!!.isSuccessful && response.code() == 200) {
                            if (response.body()!!.code == 1) {
                                if (response.body()!!.data != null) {
                                    val teamsWrapper = response.body()!!.data
                                    if (teamsWrapper!!.list.size > 0) {
                                        // Advances only when items arrive: a refresh asks for page
                                        // 1, and 10 rows then make the next request ask for page
                                        // 2.
                                        pageNum++
                                        personAdapter.addItems(teamsWrapper.list)
                                        // The first argument means no more data, taken from the
                                        // server's isHasNextPage.
                                        view.finishLoading(!teamsWrapper.isHasNextPage, refresh)
                                    } else {
                                        // An empty page reports -2 whether or not this was a
                                        // refresh; the return keeps the code-0 report from
                                        // following.
                                        view.onResponse2(-2, response.body())
                                    }
                                    return
                                }
                            }
                        }

                        view.onResponse2(0, response.body())
                    }
                })

    }

    /**
     * 搜索团队事件
     */
    fun loadTeams(refresh: Boolean) {
        if (refresh) {
            teamAdapter.clear()
            pageNum = 1
        }

        api.teamService.searchTeam(ConditionRequestBean(0, 0, 0, PreferenceManager.getLat(), PreferenceManager.getLon(),
                0, 0, 0, 0, 0, 0, pageNum, pageSize, "", 0, 2, keyword, 0))
                .enqueue(object : Callback<Resp<OfficialEventList<SearchTeamBean>>> {
                    override fun onFailure(call: Call<Resp<OfficialEventList<SearchTeamBean>>>?, t: Throwable?) {
                        view.onResponse2(0, Resp<Any>())
                    }

                    override fun onResponse(call: Call<Resp<OfficialEventList<SearchTeamBean>>>?, response: Response<Resp<OfficialEventList<SearchTeamBean>>>?) {
                        if (response!!.isSuccessful && response.code() == 200) {
                            if (response.body()!!.code == 1) {
                                if (response.body()!!.data != null) {
                                    val teamsWrapper = response.body()!!.data
                                    if (teamsWrapper!!.list!!.size > 0) {
                                        pageNum++
                                        teamAdapter.addTeams(teamsWrapper.list)

                                        // Fewer than 10 rows ends paging whatever the server says:
                                        // 7 rows give finishLoading(true, refresh), and a full 10
                                        // defers to isHasNextPage.
                                        if (teamsWrapper.list!!.size < 10) {
                                            view.finishLoading(true, refresh)
                                        } else {
                                            view.finishLoading(!teamsWrapper.isHasNextPage, refresh)
                                        }
                                    } else {
                                        // An empty first page reports -3 (no results); an empty
                                        // later page just ends the list.
                                        if (refresh) view.onResponse2(-3, response.body())
                                        else view.finishLoading(true, refresh)
                                    }
                                    return
                                }
                            }
                        }

                        view.onResponse2(0, response.body())
                    }
                })
    }

    /**
     * Sends the request to the loader that matches the type set in accept.
     */
    override fun load(refresh: Boolean) {
        when (type) {
            0 -> {
                loadPersons(refresh)
            }
            1 -> {
                loadTeams(refresh)
            }
        }
    }

    /**
     * 加关注事件
     */
    fun addFollow(userId: Int, onFollowCallBackListener: ResultCallback) {
        api.attentionService.addAttention(userId)
                .enqueue(object : Callback<Resp<JsonObject>> {
                    override fun onFailure(call: Call<Resp<JsonObject>>?, t: Throwable?) {
                        onFollowCallBackListener.onResult(false)
                        view.onResponse2(0, Resp<Any>())
                    }

                    override fun onResponse(call: Call<Resp<JsonObject>>?, response: Response<Resp<JsonObject>>?) {
                        if (response!!.isSuccessful && response.code() == 200) {
                            if (response.body()!!.code == 1) {
                                // A confirmed follow is reported to the view as -1 before the
                                // adapter callback gets true.
                                view.onResponse2(-1, response.body())
                                onFollowCallBackListener.onResult(true)
                                return
                            }
                        }

                        // An HTTP error passes its status code; an HTTP 200 whose body code isn't
                        // 1 arrives here as 200.
                        view.onResponse2(response.code(), response.body())
                        onFollowCallBackListener.onResult(false)

                    }
                })
    }

    /**
     * 取消关注事件
     */
    fun cancelFollow(userId: Int, onFollowCallBackListener: ResultCallback) {
        api.attentionService.cancelAttent(userId)
                .enqueue(object : Callback<Resp<JsonObject>> {
                    // Same contract as addFollow, except that the view is told before the adapter
                    // callback.
                    override fun onFailure(call: Call<Resp<JsonObject>>?, t: Throwable?) {
                        view.onResponse2(0, Resp<Any>())
                        onFollowCallBackListener.onResult(false)
                    }

                    override fun onResponse(call: Call<Resp<JsonObject>>?, response: Response<Resp<JsonObject>>?) {
                        if (response!!.isSuccessful && response.code() == 200) {
                            if (response.body()!!.code == 1) {
                                view.onResponse2(-1, response.body())
                                onFollowCallBackListener.onResult(true)
                                return
                            }
                        }

                        // Any non-success response gets the same two reports as in addFollow: the
                        // status code to the view, then false to the adapter callback.
                        view.onResponse2(response.code(), response.body())
                        onFollowCallBackListener.onResult(false)

                    }
                })
    }

}
