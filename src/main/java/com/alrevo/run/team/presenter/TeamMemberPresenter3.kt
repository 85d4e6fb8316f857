/*
 * Loads pages of a team's manager list and removes members from the team. queryManagers parses
 * teamId before it enqueues the request. Any successful body goes to showManagers whatever its
 * code, and only a missing body or a failure sends null to showManagersLoadFailed. removeMembers
 * passes member_ids through as one string, and on code 1 it gives the view only the reply message.
 */
package com.alrevo.run.team.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.team.contract.TeamManagerListContract
import com.alrevo.run.team.model.http.Manager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamMemberPresenter3(view: TeamManagerListContract.View2) : TeamManagerListContract.Presenter {

    private val api = ServiceGenerator
    private var view: TeamManagerListContract.View2? = null

    init {
        this.view = view
        this.view?.setPresenter(this)
    }

    override fun queryManagers(teamId: String, type: Int, key_word: String, page: Int, pageSize: Int) {
        // A teamId like "12a" makes toInt throw before any request. The empty catch means the view
        // gets no callback.
        try {
            api.getTeamService().getMemberList(teamId.toInt(), type, key_word, page, pageSize).enqueue(object: Callback<Resp<OfficialEventList<Manager>>>{
                override fun onResponse(call: Call<Resp<OfficialEventList<Manager>>>?, response: Response<Resp<OfficialEventList<Manager>>>?) {
                    if (response != null && response.isSuccessful && response.body() != null) {
                        // The code is not checked, so a reply with a code other than 1 also
                        // reaches showManagers.
                        view?.showManagers(response.body()!!)
                    } else {
                        view?.showManagersLoadFailed(null)
                    }
                }

                override fun onFailure(call: Call<Resp<OfficialEventList<Manager>>>?, t: Throwable?) {
                    view?.showManagersLoadFailed(null)
                }

            })
        } catch (e: Exception) {
        }
    }

    override fun removeMembers(member_ids: String) {
        // member_ids is passed to kickNew unchanged, and the service defines its format.
        api.getTeamService().kickNew(member_ids).enqueue(object: Callback<Resp<Team.Evict>> {
            override fun onFailure(call: Call<Resp<Team.Evict>>?, t: Throwable?) {
                view?.showEvictResult(null)
            }

            override fun onResponse(call: Call<Resp<Team.Evict>>?, response: Response<Resp<Team.Evict>>?) {
                if (response != null && response.isSuccessful && response.body() != null && response.body()!!.code == 1) {
                    // Only msg is forwarded. The data in the body is dropped.
                    view?.showMembersRemoved((response.body()!!.msg))
                } else {
                    // Any other outcome sends the body to showEvictResult. That is null after a
                    // network failure or an HTTP error.
                    view?.showEvictResult(response?.body())
                }
            }
        })
    }

}
