/*
 * Pairs a team details view with a presenter whose loadDetails takes no team id; a failure may
 * pass a null Resp.
 */
package com.alrevo.run.team.contract

import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.mine.listener.ValueCallback2

interface TeamDetailsContract {

    interface View2 : View
    interface View : ValueCallback2<Presenter> {
        /**
         * showDetails and showDetailsLoadFailed take the same Resp<Team.Details> type.
         */
        fun showDetails(resp: Resp<Team.Details>)
        fun showDetailsLoadFailed(resp: Resp<Team.Details>?)
    }

    interface Presenter {

        fun loadDetails()


    }
}
