/*
 * Loads a team's details and sends join requests through teamService, reporting each result to a
 * TeamJoinContract.View2 that the presenter registers with at construction. loadDetails sorts
 * replies by HTTP status, code and data, while joinTeam forwards whatever arrives.
 */
package com.alrevo.run.team.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.team.contract.TeamJoinContract
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamDetailPresenter(view: TeamJoinContract.View2) : TeamJoinContract.Presenter {

    private var view = view
    private val api = ServiceGenerator

    init {
        view.setPresenter(this)
    }

    /**
     * Fetches the team details through teamService.id. Success needs code 1 and non-null data;
     * otherwise showDetailsLoadFailed gets the parsed body, or null.
     */
    override fun loadDetails(teamId: String) {
        val callback = object : Callback<Resp<Team.Details>> {
            override fun onResponse(call: Call<Resp<Team.Details>>, response: Response<Resp<Team.Details>>?) {
                if (null != response && response.isSuccessful && response.body() != null && response.body()!!.code == 1 && response.body()!!.data != null) {
                    view.showDetails(response.body()!!)
                } else {
                    // For example, a 2xx reply with code 0 arrives here with its body, while an
                    // HTTP 500 arrives with null.
                    view.showDetailsLoadFailed(response?.body())
                }
            }

            override fun onFailure(call: Call<Resp<Team.Details>>?, t: Throwable?) {
                view.showDetailsLoadFailed(null)
            }


        }
        val call = api.teamService.id(teamId)
        call.enqueue(callback)
    }

    override fun joinTeam(teamId: String) {
        val callback = object : Callback<Resp<Team.Join>> {
            // No check is made here: a 2xx reply with any code is passed on as parsed, and an HTTP
            // error or a network failure both give null, so the view must read code itself.
            override fun onResponse(call: Call<Resp<Team.Join>>?, response: Response<Resp<Team.Join>>?) {
                if (null != view) {
                    view.showJoinResult(response?.body())
                }
            }

            override fun onFailure(call: Call<Resp<Team.Join>>?, t: Throwable?) {
                if (null != view) {
                    view.showJoinResult(null)
                }
            }


        }
        val call = api.teamService.join(teamId)
        call.enqueue(callback)
    }
}
