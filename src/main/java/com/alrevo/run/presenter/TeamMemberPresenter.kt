/*
 * Lists a team's members page by page, optionally filtered by a keyword, and lets the user follow
 * or unfollow each member. accept reads the team Details from the intent, builds the adapter,
 * wires member clicks and binds the adapter to the view; load fetches pages through membersNewV2.
 * search stores a keyword and asks the view to autoRefresh. A member click reads the TeamMemberNew
 * held in the clicked view's tag and calls follow or unfollow depending on its is_attent flag.
 * accept must run before load, since loading reads detail and personAdapter.
 */
package com.alrevo.run.presenter

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.google.gson.JsonObject
import com.alrevo.run.adapter.TeamMemberAdapter
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.callback.ItemClickContract
import com.alrevo.run.find.model.bean.TeamMemberNew
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamMemberPresenter(mView: ItemClickContract.Presenter, api: ServiceGenerator) : ItemClickContract.View2 {

    private val view: ItemClickContract.Presenter = mView
    private lateinit var personAdapter: TeamMemberAdapter
    private lateinit var detail: Team.Details
    private val pageSize = 10
    private var page = 1
    /**
     * The keyword stays empty until search sets it, and it is sent with every member request.
     */
    private var keyword: String = ""
    private lateinit var api: ServiceGenerator


    /**
     * The constructor's api parameter is assigned here to the lateinit field, after registering
     * with the view.
     */
    init {
        this.view.attachView(this)
        this.api = api
    }

    override fun search(content: String) {
        // Empty input reports code 0 with a message and keeps the previous keyword.
        if (TextUtils.isEmpty(content)) {
            view.onError2(0, "请输入内容")
            return
        }
        // The keyword is stored before autoRefresh so that the reload requests with it.
        keyword = content
        view.autoRefresh()
    }


    override fun accept(intent: Intent) {
        detail = intent.getSerializableExtra("detail") as Team.Details
        personAdapter = TeamMemberAdapter(
                BaseApplication.getAppContext())
        personAdapter.setShowHeaders(false)
        personAdapter.setOnMemberClickListener(object : TeamMemberAdapter.OnMemberClickListener {
            override fun onMemberClick(view: View, position: Int) {
                // The cast expects the clicked view's tag to hold a TeamMemberNew; is_attent
                // decides whether this click unfollows or follows.
                val member = view.tag as TeamMemberNew
                if (member.is_attent) {
                    unfollow(member.userId.toInt(), view, position)
                } else {
                    follow(member.userId.toInt(), view, position)
                }
            }
        })
        view.bindAdapter(personAdapter)
    }

    /**
     * Refresh clears the members and restarts at page 1; each request carries the team id, page,
     * pageSize and keyword.
     */
    fun loadMembers(refresh: Boolean) {
        if (refresh) {
            personAdapter.clearMembers()
            page = 1
        }
        api.getTeamService().membersNewV2(
                detail.id,
                page,
                pageSize,
                keyword,
                1,
                0,
                1)
                .enqueue(object : Callback<Resp<OfficialEventList<TeamMemberNew>>> {
                    override fun onFailure(call: Call<Resp<OfficialEventList<TeamMemberNew>>>?, t: Throwable?) {
                        view.onResponse2(0, Resp<Any>())
                    }

                    override fun onResponse(call: Call<Resp<OfficialEventList<TeamMemberNew>>>?, response: Response<Resp<OfficialEventList<TeamMemberNew>>>?) {
                        if (!response!!.isSuccessful || response.code() != 200 || response.body()!!.code != 1) {
                            // Unlike follow and unfollow, errors here are reported as code 0
                            // rather than the HTTP code.
                            view.onResponse2(0, response.body())
                            return
                        }
                        val list = response.body()!!.data!!
                        // Only a non-empty page advances the counter, e.g. page 2 with 10 members
                        // moves to page 3. An empty page reports -2 and leaves the page unchanged.
                        if (list.list.size > 0) {
                            page++
                            personAdapter.addMembers(list.list)
                            view.finishLoading(!list.isHasNextPage, refresh)
                        } else {
                            view.onResponse2(-2, response.body())
                        }
                    }
                })
    }

    override fun load(isRefresh: Boolean) {
        loadMembers( isRefresh)
    }


    /**
     * Follows the member's user id; errors pass the HTTP code and body to the view.
     */
    fun follow(id: Int, itemView: View, position: Int) {
        api.getAttentionService().addAttention(id).enqueue(
                object : Callback<Resp<JsonObject>> {
                    override fun onFailure(call: Call<Resp<JsonObject>>?, t: Throwable?) {
                        view.onResponse2(0, Resp<Any>())
                    }

                    override fun onResponse(call: Call<Resp<JsonObject>>?, response: Response<Resp<JsonObject>>?) {
                        if (!response!!.isSuccessful || response.code() != 200 || response.body()!!.code != 1) {
                            view.onResponse2(response.code(), response.body())
                            return
                        }
                        val member: TeamMemberNew
                        // The member at this position in the adapter is marked followed.
                        member = personAdapter.getMembers()[position] as TeamMemberNew
                        (personAdapter.getMembers()[position] as? TeamMemberNew)?.is_attent = true
                        member.is_attent = true
                        // Resetting the tag makes the next click on this row see is_attent true
                        // and call unfollow.
                        itemView.tag = member
                        view.onResponse2(-1, response.body())
                        // Success is signalled as -1. The view tells follow from unfollow by which
                        // callback follows: showFollowed here, showUnfollowed in unfollow.
                        view.showFollowed(itemView, position)
                    }
                }
        )
    }

    /**
     * Unfollows the member's user id, the inverse of follow, with the same error reporting.
     */
    fun unfollow(id: Int, itemView: View, position: Int) {
        api.getAttentionService().cancelAttent(id).enqueue(
                object : Callback<Resp<JsonObject>> {
                    override fun onFailure(call: Call<Resp<JsonObject>>?, t: Throwable?) {
                        view.onResponse2(0, Resp<Any>())
                    }

                    override fun onResponse(call: Call<Resp<JsonObject>>?,
                                            response: Response<Resp<JsonObject>>?) {
                        if (!response!!.isSuccessful || response.code() != 200
                                || response.body()!!.code != 1) {
                            view.onResponse2(response.code(), response.body())
                            return
                        }
                        var member: TeamMemberNew
                        // The adapter entry is marked not followed.
                        member = personAdapter.getMembers()[position] as TeamMemberNew
                        (personAdapter.getMembers()[position] as? TeamMemberNew)?.is_attent = false
                        member.is_attent = false
                        // Resetting the tag makes the next click on this row see is_attent false
                        // and call follow again.
                        itemView.tag = member
                        view.onResponse2(-1, response.body())
                        view.showUnfollowed(itemView, position)
                    }
                }
        )
    }


}
