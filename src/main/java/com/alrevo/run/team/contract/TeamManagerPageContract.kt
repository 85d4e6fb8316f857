package com.alrevo.run.team.contract

import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.team.model.http.Manager
import com.alrevo.run.mine.listener.ValueCallback2

interface TeamManagerPageContract {
    interface View2 : View
    interface View : ValueCallback2<Presenter> {
        fun showManagers(members: Resp<OfficialEventList<Manager>>)
        fun showManagersLoadFailed(members: Resp<OfficialEventList<Manager>>?)
        fun showAdminSetFailed(evict: Resp<Team.Evict>?)
        fun finishWithResult()
    }

    interface Presenter {

        /**
         * Takes only the member's user id, while queryManagerPage also takes the team id, role,
         * search text and paging.
         */
        fun setAdmin(memberId: Int)

        /**
         * role is an Int code not defined by this contract.
         */
        fun queryManagerPage(teamId: String, role: Int, keyword: String, page: Int, pageSize: Int)

    }
}
