/*
 * Loads one page of a team's members, narrowed by key_word, through teamService.membersNew and
 * passes the outcome to a TeamMemberListContract.View2. Constructing the presenter registers it
 * with the view. Each queryMembers call enqueues one request, and only that request's callback
 * reaches the view.
 */
package com.alrevo.run.team.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.Member
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.team.contract.TeamMemberListContract
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamMemberPresenter2(view: TeamMemberListContract.View2) : TeamMemberListContract.Presenter {

    private var view = view
    private val api = ServiceGenerator

    init {
        view.setPresenter(this)
    }

    override fun queryMembers(teamId: String, pageIndex: Int, pageSize: Int, key_word: String) {
        val callback = object : Callback<Resp<OfficialEventList<Member>>> {
            override fun onFailure(call: Call<Resp<OfficialEventList<Member>>>?, t: Throwable?) {
                if (null != view) {
                    view.showMembersLoadFailed(null)
                }
            }

            override fun onResponse(call: Call<Resp<OfficialEventList<Member>>>?, response: Response<Resp<OfficialEventList<Member>>>?) {
                // code and data are not checked here: any parsed 2xx body goes to showMembers, so
                // the view must handle a non-1 code. HTTP errors and network failures both end in
                // showMembersLoadFailed(null).
                if (null != response && response.isSuccessful && response.body() != null) {
                    if (null != view) {
                        view.showMembers(response.body()!!)
                    }
                } else {
                    if (null != view) {
                        view.showMembersLoadFailed(null)
                    }
                }
            }
        }
        // All four arguments reach membersNew unchanged and in the same order.
        val call = api.teamService.membersNew(teamId, pageIndex, pageSize, key_word)
        call.enqueue(callback)


    }

}
