/*
 * Pairs a team manager search view with a presenter that loads managers by String team id and type
 * and removes one by Int user id. The view gets paged managers, a nullable failure Resp, a
 * nullable Team.Evict result and a removal message.
 */
package com.alrevo.run.team.contract

import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.team.model.http.Manager
import com.alrevo.run.mine.listener.ValueCallback2

interface TeamManagerSearchContract {
    interface View2 : View
    interface View : ValueCallback2<Presenter> {
        fun showManagers(members: Resp<OfficialEventList<Manager>>)
        fun showManagersLoadFailed(members: Resp<OfficialEventList<Manager>>?)
        fun showEvictResult(evict: Resp<Team.Evict>?)
        fun showManagerRemoved(msg:String)
    }

    interface Presenter {

        fun removeManager(userId: Int)

        /**
         * managerType is an Int code whose values are not defined here.
         */
        fun loadManagers(teamId: String, managerType: Int)
    }
}
