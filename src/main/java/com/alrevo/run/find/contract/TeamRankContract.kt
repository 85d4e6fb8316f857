package com.alrevo.run.find.contract

import com.alrevo.run.find.model.bean.TeamRank
import com.alrevo.run.model.Resp
import com.alrevo.run.mine.listener.ValueCallback2

interface TeamRankContract {

    interface TeamRankPresenter {
        fun loadTeamRank(teamId: Int, type: Int, page: Int, pageSize: Int, loadMode: Int)
    }

    interface TeamRankView : ValueCallback2<TeamRankPresenter> {

        fun showLoadFailure()

        fun showError(it: Resp<*>)

        /**
         * Called once per page with the whole ranking, and the loadMode that requested it.
         */
        fun showTeamRank(rank: TeamRank?, loadMode: Int)

    }
}
