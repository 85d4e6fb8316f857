/*
 * Pairs a team action download list view with a presenter that loads by type, team, page and
 * urlEntity; the view gets the nullable paged list with a status Int.
 */
package com.alrevo.run.team.contract

import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.TeamActionDownload
import com.alrevo.run.mine.listener.ValueCallback2

interface TeamActionDownloadContract {

    interface View2 : View
    interface View : ValueCallback2<Presenter> {
        fun showActionDownloads(record: OfficialEventList<TeamActionDownload>?, status: Int)
        fun showNetError()
        fun showResponse(resp: Resp<*>)
    }

    interface Presenter {
        fun loadTeamActions(type: Int, teamId: Int, page: Int, urlEntity: Int)
    }
}
