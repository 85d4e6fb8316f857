/*
 * Pairs a team action summary view with a presenter whose loadTeamActions takes the same four Ints
 * as the download contract's; the view gets the full Resp with a status, a raw Resp or a network
 * error.
 */
package com.alrevo.run.team.contract

import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.TeamActionDownload
import com.alrevo.run.mine.listener.ValueCallback2

interface TeamActionSummaryContract {

    interface View2 : View
    interface View : ValueCallback2<Presenter> {
        fun showActionSummary(
            record: Resp<OfficialEventList<TeamActionDownload>>,
            status: Int
        )

        fun showResponse(resp: Resp<*>)
        fun showNetError()
    }

    interface Presenter {
        fun loadTeamActions(type: Int, teamId: Int, page: Int, urlEntity: Int)
    }
}
