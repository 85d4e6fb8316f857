/*
 * Lists a team's managers of a given type and removes a manager, reporting each result to a view.
 * Each operation enqueues one asynchronous request, and nothing here reloads the list after a
 * removal. Failures carry the server's Resp when one exists and null otherwise, so the view can
 * tell a rejection from a lost connection.
 */
package com.alrevo.run.team.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.team.contract.TeamManagerSearchContract
import com.alrevo.run.team.model.http.Manager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamManagerPresenter(private var view: TeamManagerSearchContract.View2) : TeamManagerSearchContract.Presenter {

    private val api: ServiceGenerator = ServiceGenerator

    init {
        view.setPresenter(this)
    }

    /**
     * teamId arrives as text and is parsed here. A value such as "12a" makes toInt throw before
     * any request is sent; the empty catch swallows it, and the view gets no callback at all.
     */
    override fun loadManagers(teamId: String, managerType: Int) {
        try {
            api.getTeamService().getMemberList(teamId.toInt(), managerType).enqueue(object : Callback<Resp<OfficialEventList<Manager>>> {
                override fun onFailure(call: Call<Resp<OfficialEventList<Manager>>>?, t: Throwable?) {
                    view?.showManagersLoadFailed(null)
                }

                override fun onResponse(call: Call<Resp<OfficialEventList<Manager>>>?, response: Response<Resp<OfficialEventList<Manager>>>?) {
                    // Success means HTTP success plus code 1. Anything else reaches
                    // showManagersLoadFailed, with null on network failure.
                    if (response != null && response.isSuccessful && response.body() != null && response.body()?.code == 1) {
                        view.showManagers(response.body()!!)
                    } else {
                        // A non-2xx reply also passes null here, since Retrofit's body() is null
                        // for unsuccessful responses.
                        view?.showManagersLoadFailed(response?.body())
                    }
                }

            })
        } catch (e: Exception) {
        }
    }

    override fun removeManager(userId: Int) {
        api.getTeamService().removeManager(userId).enqueue(object : Callback<Resp<Team.Evict>> {
            override fun onFailure(call: Call<Resp<Team.Evict>>?, t: Throwable?) {
                view.showEvictResult(null)
            }

            override fun onResponse(call: Call<Resp<Team.Evict>>?, response: Response<Resp<Team.Evict>>?) {
                // Only the msg field of the Resp reaches showManagerRemoved, while both failure
                // paths share showEvictResult.
                if (response != null && response.isSuccessful && response.body() != null && response.body()?.code == 1) {
                    view.showManagerRemoved(response.body()!!.msg)
                } else view?.showEvictResult(response?.body())
            }

        })
    }
}
