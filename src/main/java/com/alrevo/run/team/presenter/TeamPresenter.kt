/*
 * Sends a team search for a keyword and passes the response to the search holder. The init block
 * registers this presenter with the holder, and each searchTeam call enqueues one Retrofit request
 * whose callback calls showTeams with the body, or with null on failure.
 */
package com.alrevo.run.team.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.ConditionRequestBean
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.SearchTeamBean
import com.alrevo.run.team.contract.SearchTeamContract
import com.alrevo.run.util.PreferenceManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamPresenter(view: SearchTeamContract.SearchTeamHolder) : SearchTeamContract.Presenter {

    private val api = ServiceGenerator
    private var view: SearchTeamContract.SearchTeamHolder? = view

    init {
        // The holder can submit searches only after this call hands it the presenter.
        view.setPresenter(this)
    }

    override fun searchTeam(keyword: String) {
        // The request carries the stored latitude and longitude and the keyword; every other field
        // is a fixed constant.
        api.teamService.searchTeam(ConditionRequestBean(0, 0, 0, PreferenceManager.getLat(), PreferenceManager.getLon(),
                0, 0, 0, 0, 0, 0, 1, 20, "", 0, 2, keyword, 0))
                .enqueue(object : Callback<Resp<OfficialEventList<SearchTeamBean>>> {
                    override fun onResponse(call: Call<Resp<OfficialEventList<SearchTeamBean>>>?, response: Response<Resp<OfficialEventList<SearchTeamBean>>>?) {
                        // body() is null for a non-success HTTP status, and the holder treats that
                        // like a failure.
                        view?.showTeams(response?.body())
                    }

                    override fun onFailure(call: Call<Resp<OfficialEventList<SearchTeamBean>>>?, t: Throwable?) {
                        // Network failure becomes null, which the holder routes to its error
                        // handling.
                        view?.showTeams(null)
                    }
                })
    }
}
