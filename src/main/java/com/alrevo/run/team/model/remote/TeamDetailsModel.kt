/*
 * Fetches team details for a TeamDetailsPresenter and keeps a copy in PreferenceManager. With no
 * network, loadTeamDetails wraps the cached details in a new Resp and hands it over at once.
 * Otherwise TeamDetailsCallback takes the server reply, stores fresh data only when the reply has
 * code 1 and data, and passes the body, or null, to onDetailsResult.
 */
package com.alrevo.run.team.model.remote

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.team.presenter.TeamDetailsPresenter
import com.alrevo.run.util.NetworkUtils
import com.alrevo.run.util.PreferenceManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object TeamDetailsModel {

    private val api = ServiceGenerator

    fun loadTeamDetails(teamDetailsPresenter: TeamDetailsPresenter) {
        // Offline: serve the cached team details instead of calling the server
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getCurrentActivity())) {
            var resp = Resp<Team.Details>()
            resp.data = PreferenceManager.getTeamDetails()
            // Code 1 matches the success check in onResponse, so the cached reply takes the same
            // shape as a successful server reply.
            resp.code = 1
            teamDetailsPresenter.onDetailsResult(resp)
        } else {
            api.getUserService().team().enqueue(TeamDetailsCallback(teamDetailsPresenter))
        }
    }

    class TeamDetailsCallback internal constructor(private val teamDetailsPresenter: TeamDetailsPresenter) : Callback<Resp<Team.Details>> {
        override fun onResponse(call: Call<Resp<Team.Details>>?, response: Response<Resp<Team.Details>>?) {
            val data = response?.body()
            if (response!=null&&response.isSuccessful&&data!=null) {
                if (data.code == 1 && data.data != null) {
                    // Only this branch writes the cache, so an error reply never replaces the
                    // details served when offline.
                    PreferenceManager.setTeamDetails(data.data!!)
                    teamDetailsPresenter.onDetailsResult(data)
                } else {
                    teamDetailsPresenter.onDetailsResult(response.body())
                }

            } else {
                teamDetailsPresenter.onDetailsResult(response?.body())
            }
        }

        override fun onFailure(call: Call<Resp<Team.Details>>?, t: Throwable?) {
            // A transport failure gives the presenter null, as does a non-2xx reply, whose body()
            // is null in Retrofit.
            teamDetailsPresenter.onDetailsResult(null)
        }

    }
}
