package com.alrevo.run.team.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.team.contract.TeamDetailsContract
import com.alrevo.run.team.model.remote.TeamDetailsModel

class TeamDetailsPresenter(view: TeamDetailsContract.View2): TeamDetailsContract.Presenter {

    private val api = ServiceGenerator
    private var view: TeamDetailsContract.View2? = view

    init {
        view.setPresenter(this)
    }

    override fun loadDetails() {
        TeamDetailsModel.loadTeamDetails(this)
    }

    /**
     * Details are shown only for code 1 with data carrying a non-empty id. Anything else,
     * including a null resp, goes to showDetailsLoadFailed.
     */
    fun onDetailsResult(resp: Resp<Team.Details>?) {

        if (resp?.code == 1 && resp?.data != null && !resp.data?.id.isNullOrEmpty())
            view?.showDetails(resp)
        else
            view?.showDetailsLoadFailed(resp)
    }


}
