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
         * showManagers and showManagersLoadFailed take the same paged response type.
         */
        fun showManagers(members: Resp<OfficialEventList<Manager>>)
        fun showManagersLoadFailed(members: Resp<OfficialEventList<Manager>>?)
        fun showEvictResult(evict: Resp<Team.Evict>?)
        fun showMembersRemoved(msg: String)
    }

    interface Presenter {

        fun removeMembers(memberIds: String)

        /**
         * Role, search text and paging all pass as plain values; role is an Int code this
         * contract does not define.
         */
        fun queryManagers(
            teamId: String,
            role: Int,
            keyword: String,
            page: Int,
            pageSize: Int
        )

    }
}
