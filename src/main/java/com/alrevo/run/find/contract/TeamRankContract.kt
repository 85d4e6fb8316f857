package com.alrevo.run.find.contract

import com.alrevo.run.find.model.bean.TeamRank
import com.alrevo.run.model.Resp
import com.alrevo.run.mine.listener.ValueCallback2

interface TeamRankContract {

    interface TeamRankPresenter {
        fun loadTeamRank(teamId: Int, range: Int, rankType: Int, offset: Int, position: Int)
    }

    interface TeamRankView : ValueCallback2<TeamRankPresenter> {

        fun showLoadFailure()

        fun showError(it: Resp<*>)

        /**
         * Called once per item with its position, not once with the whole list.
         */
        fun showRankItem(item: TeamRank?, position: Int)

    }
}
