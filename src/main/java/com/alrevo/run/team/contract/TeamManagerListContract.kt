package com.alrevo.run.team.contract

import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.team.model.http.Manager
import com.alrevo.run.mine.listener.ValueCallback2

interface TeamManagerListContract {

    interface View2 : View
    interface View : ValueCallback2<Presenter> {
        /**
         * showManagers and showManagerUpdate take the same paged response type.
         */
        fun showManagers(members: Resp<OfficialEventList<Manager>>)
        fun showManagerUpdate(members: Resp<OfficialEventList<Manager>>?)
        fun showEvictResult(evict: Resp<Team.Evict>?)
        fun showMessage(msg: String)
    }

    interface Presenter {

        fun loadManagers(teamId: String)

        /**
         * Paging, search text and sorting all pass as plain values; sortBy and sortOrder are Int
         * codes this contract does not define.
         */
        fun queryManagers(
            teamId: String,
            page: Int,
            searchKey: String,
            sortBy: Int,
            sortOrder: Int
        )

    }
}
