/*
 * Pairs a team join view with a presenter that loads details and joins, both by String team id;
 * the view gets details, a nullable failure Resp and a nullable join result.
 */
package com.alrevo.run.team.contract

import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.mine.listener.ValueCallback2

interface TeamJoinContract {
    interface View2 : View
    interface View : ValueCallback2<Presenter> {
        fun showDetails(resp: Resp<Team.Details>)
        fun showDetailsLoadFailed(resp: Resp<Team.Details>?)
        fun showJoinResult(resp: Resp<Team.Join>?)
    }

    interface Presenter {

        /**
         * teamId is a String here, as in loadDetails.
         */
        fun joinTeam(teamId: String)

        fun loadDetails(teamId: String)
    }
}
