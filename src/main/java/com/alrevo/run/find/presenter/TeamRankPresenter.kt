package com.alrevo.run.find.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.find.contract.TeamRankContract
import com.alrevo.run.find.model.bean.TeamRank
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 *  <b>@description :</b> team ranking fetch from server <br>
 */

class TeamRankPresenter : TeamRankContract.TeamRankPresenter {
    private val api = ServiceGenerator

    private var view: TeamRankContract.TeamRankView
    constructor(view: TeamRankContract.TeamRankView){
        this.view = view
        this.view.setPresenter(this)
    }

    /**
     * loadMode is not sent to the server. It is passed back with the result so the view knows
     * whether to replace or extend its list.
     */
    override fun loadTeamRank(teamId: Int, type: Int, page: Int, pageSize: Int, loadMode: Int) {
        api.getTeamService().getTeamRank(teamId, type, page, pageSize).enqueue(object : Callback<Resp<TeamRank>> {
            override fun onFailure(call: Call<Resp<TeamRank>>?, t: Throwable?) {
                // A transport failure and an unsuccessful HTTP response both end here. Only a body
                // with code other than 1 or missing data reaches showError.
                view?.showLoadFailure()
            }

            override fun onResponse(call: Call<Resp<TeamRank>>?, response: Response<Resp<TeamRank>>?) {
                if (null != response && response.isSuccessful && null != response.body()) {
                    if (response.body()?.code == 1 && null != response.body()?.data) {
                        view?.showTeamRank(response.body()?.data, loadMode)
                    } else {
                        view?.showError(response.body() as Resp<*>)
                    }
                } else {
                    view?.showLoadFailure()
                }
            }

        })
    }


}
