/*
 * Loads a team's members page by page and follows or unfollows users, reporting each outcome to
 * the view. The constructor registers the presenter with the view. filterType and sortOrder are
 * stored by their setters and sent with the next loadMembers call. pageNumber is the shared paging
 * cursor: a refresh resets it to 1, and only a successful page advances it.
 */
package com.alrevo.run.find.presenter

import android.view.View
import com.google.gson.JsonObject
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.find.contract.TeamMemberContract
import com.alrevo.run.find.model.bean.TeamMemberNew
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 *  <b>@description :</b> list of members fetch from server <br>
 */
class MemberPresenter : TeamMemberContract.TeamMemberPresenter {

    private var view: TeamMemberContract.TeamMemberView

    private val api = ServiceGenerator
    /**
     * Both filterType and sortOrder start at 0 and 1 and go to the server exactly as stored.
     */
    private var filterType: Int = 0
    private var sortOrder: Int = 1
    /**
     * This is the next page to request. A failed load leaves it unchanged, so the next non-refresh
     * call asks for the same page again.
     */
    private var pageNumber = 1
    private var pageSize = 10

    constructor(view: TeamMemberContract.TeamMemberView) {
        this.view = view
        this.view.setPresenter(this)
    }


    /**
     * key_word is sent as given, and the literal 1 is sent between it and filterType.
     */
    override fun loadMembers(isRefresh: Boolean, teamId: String, key_word: String) {

        if (isRefresh) pageNumber = 1

        api.getTeamService().membersNewV2(teamId, pageNumber, pageSize, key_word, 1, filterType, sortOrder).enqueue(object : Callback<Resp<OfficialEventList<TeamMemberNew>>> {
            override fun onFailure(call: Call<Resp<OfficialEventList<TeamMemberNew>>>?, t: Throwable?) {
                view?.showLoadFailure()
            }

            override fun onResponse(call: Call<Resp<OfficialEventList<TeamMemberNew>>>?, response: Response<Resp<OfficialEventList<TeamMemberNew>>>?) {
                // Success needs an HTTP success, a body, code 1 and non-null data. A body failing
                // the last two goes to showError; a transport or HTTP failure goes to
                // showLoadFailure.
                if (null != response && response.isSuccessful && null != response.body()) {
                    if (response.body()?.code == 1 && null != response.body()?.data) {
                        view?.showMembers(response.body()!!.data!!.list)
                        // finishLoading gets true when the server reports no next page, plus
                        // isRefresh so the view can tell a reload from an append.
                        view.finishLoading(!response.body()!!.data!!.isHasNextPage, isRefresh)
                        // Example: a refresh sets 1, and a success here moves it to 2 for the
                        // following non-refresh call.
                        pageNumber++
                    } else {
                        view?.showError(response.body() as Resp<*>)
                    }
                } else {
                    view?.showLoadFailure()
                }
            }
        })

    }

    /**
     * The view parameter shadows the field, so the callback reaches the presenter's view through
     * this@MemberPresenter and hands the item View and position back unchanged.
     */
    override fun addAttention(userId: Int, view: View, position: Int) {
        api.getAttentionService().addAttention(userId).enqueue(object : Callback<Resp<JsonObject>> {
            override fun onFailure(call: Call<Resp<JsonObject>>?, t: Throwable?) {
                this@MemberPresenter.view?.showApiError()
            }

            override fun onResponse(call: Call<Resp<JsonObject>>?, response: Response<Resp<JsonObject>>?) {
                if (null != response && response.isSuccessful && null != response.body()) {
                    // A code-1 reply without data still ends in showFollowError.
                    if (response.body()?.code == 1 && null != response.body()?.data) {
                        this@MemberPresenter.view?.showFollowed(view, position)
                    } else {
                        this@MemberPresenter.view?.showFollowError(response.body() as Resp<*>)
                    }
                } else {
                    this@MemberPresenter.view?.showApiError()
                }
            }
        })
    }

    /**
     * This is the same flow as addAttention but with the unfollow request, and success calls
     * showUnfollowed.
     */
    override fun cancelAttention(userId: Int, view: View, position: Int) {
        api.getAttentionService().cancelAttent(userId).enqueue(object : Callback<Resp<JsonObject>> {
            override fun onFailure(call: Call<Resp<JsonObject>>?, t: Throwable?) {
                this@MemberPresenter.view?.showApiError()
            }

            override fun onResponse(call: Call<Resp<JsonObject>>?, response: Response<Resp<JsonObject>>?) {
                if (null != response && response.isSuccessful && null != response.body() ) {
                    if (response.body()?.code == 1&& null != response.body()?.data) {
                        this@MemberPresenter.view?.showUnfollowed(view, position)
                    } else {
                        this@MemberPresenter.view?.showFollowError(response.body() as Resp<*>)
                    }
                } else {
                    this@MemberPresenter.view?.showApiError()
                }
            }


        })
    }

    /**
     * The value is only stored, and pageNumber stays where it is unless the next loadMembers call
     * passes isRefresh.
     */
    override fun setFilterType(type: Int) {
        filterType = type
    }

    override fun setSortOrder(order: Int) {
        sortOrder = order
    }

}
