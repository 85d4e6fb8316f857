/*
 * Pairs a team notice list view with a presenter that loads by limit, page, type and status; the
 * view gets a nullable paged Resp with a status Int.
 */
package com.alrevo.run.team.contract

import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.TeamNotice
import com.alrevo.run.mine.listener.ValueCallback2

interface TeamNoticeContract {
    interface View2 : View
    interface View : ValueCallback2<Presenter> {

        fun showNotices(
            resp: Resp<OfficialEventList<TeamNotice>>?,
            status: Int
        )

        fun showNetError()
        fun showResponse(resp: Resp<*>)
    }

    interface Presenter {

        fun loadNotices(
            limit: Int,
            page: Int,
            type: Int,
            status: Int
        )

    }
}
