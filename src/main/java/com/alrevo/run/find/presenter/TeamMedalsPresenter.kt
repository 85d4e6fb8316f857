/*
 * Loads a team's medals through teamService and reports the outcome to the view, which gets this
 * presenter in the constructor. In the callback, code 1 with non-null data goes to showMedals, any
 * other parsed body goes to showErrorDialog, and HTTP errors, empty bodies or transport failures
 * go to showLoadFailure.
 */
package com.alrevo.run.find.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.find.contract.TeamMedalContract
import com.alrevo.run.find.model.bean.TeamMedals
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamMedalsPresenter(view: TeamMedalContract.TeamMedalView) : TeamMedalContract.TeamMedalPresenter {
    private var view: TeamMedalContract.TeamMedalView? = view
    private val api = ServiceGenerator

    init {
        // Uses the non-null constructor parameter, so the view holds this presenter before
        // loadTeamMedals can run.
        view.setPresenter(this)
    }

    override fun loadTeamMedals(teamId: Int?) {
        api.teamService.getTeamMedals(teamId)
                .enqueue(object : Callback<Resp<TeamMedals>>{
                    override fun onResponse(call: Call<Resp<TeamMedals>>?, response: Response<Resp<TeamMedals>>?) {
                        if (response != null && response.isSuccessful && response.body() != null){
                            // Only code and data are checked here; no field inside the data is
                            // required for success.
                            if (response.body()?.code == 1 && response.body()?.data != null){
                                view?.showMedals(response.body()?.data!!)
                            } else {
                                view?.showErrorDialog(response.body() as Resp<*>)
                            }
                        } else {
                            // An HTTP error or empty body calls showLoadFailure instead of
                            // showErrorDialog.
                            view?.showLoadFailure()
                        }
                    }

                    // Transport exceptions get the same showLoadFailure as an HTTP error.
                    override fun onFailure(call: Call<Resp<TeamMedals>>?, t: Throwable?) {
                        view?.showLoadFailure()
                    }
                })
    }
}
