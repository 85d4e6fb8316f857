/*
 * Pairs a team action history view with a presenter that loads custom actions page by page; unlike
 * the download contract, the view gets the whole non-null Resp, not a nullable list.
 */
package com.alrevo.run.team.contract

import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.TeamActionDownload
import com.alrevo.run.mine.listener.ValueCallback2

interface TeamActionHistoryContract {

    interface View2 : View
    interface View : ValueCallback2<Presenter> {
        fun showActionHistory(
            record: Resp<OfficialEventList<TeamActionDownload>>,
            status: Int
        )

        fun showResponse(resp: Resp<*>)
        fun showNetError()
    }

    interface Presenter {
        fun loadCustomActions(type: Int, teamId: Int, page: Int, urlEntity: Int)
    }
}
