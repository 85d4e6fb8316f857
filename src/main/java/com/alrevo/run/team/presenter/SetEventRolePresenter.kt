/*
 * Runs the event-role screen's two network calls and hands each result back to its holder.
 * Construction registers the presenter with the holder. loadMembers feeds showMembers and setRole
 * feeds showRoleResult, each asynchronously through a Retrofit callback, with a failure reported
 * as null.
 */
package com.alrevo.run.team.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.team.contract.SetEventRoleContract
import com.alrevo.run.team.model.http.Manager
import com.alrevo.run.team.model.http.TeamEventPersonnel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SetEventRolePresenter(view: SetEventRoleContract.SetEventRoleHolder) : SetEventRoleContract.Presenter {

    private val api = ServiceGenerator
    /**
     * Kept nullable so every callback reaches the holder with a safe call.
     */
    private var view: SetEventRoleContract.SetEventRoleHolder? = view

    init {
        // Registering here means the holder has its presenter as soon as construction returns,
        // before any load is requested.
        view.setPresenter(this)
    }

    override fun loadMembers(teamId: Int, teamActionId: Int) {
        // Asks for the members of one event within a team, with fixed constants for the remaining
        // query arguments.
        api.getTeamService().getEventMemberList(teamId, teamActionId, 1, 100, 0).enqueue(object : Callback<Resp<OfficialEventList<Manager>>> {
            override fun onResponse(call: Call<Resp<OfficialEventList<Manager>>>?, response: Response<Resp<OfficialEventList<Manager>>>?) {
                // Retrofit's body() is null for an unsuccessful HTTP status, so the holder sees
                // null then as well.
                view?.showMembers(response?.body())
            }

            override fun onFailure(call: Call<Resp<OfficialEventList<Manager>>>?, t: Throwable?) {
                // A network or parsing failure is reported the same way as a missing body: as
                // null.
                view?.showMembers(null)
            }
        })
    }

    override fun setRole(teamId: Int, teamActionId: Int, role: Int, userIds: ArrayList<Int>) {
        // Role, event id, team id and the user ids go out together in one TeamEventPersonnel
        // request, so every listed user gets the same role.
        api.getTeamService().setTeamPersonnnel(TeamEventPersonnel(role, teamActionId, teamId, userIds)).enqueue(object : Callback<Resp<Team.Evict>> {
            override fun onResponse(call: Call<Resp<Team.Evict>>?, response: Response<Resp<Team.Evict>>?) {
                view?.showRoleResult(response?.body())
            }

            override fun onFailure(call: Call<Resp<Team.Evict>>?, t: Throwable?) {
                view?.showRoleResult(null)
            }
        })
    }
}
