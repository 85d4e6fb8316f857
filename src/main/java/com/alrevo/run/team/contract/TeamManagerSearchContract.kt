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
        fun showManagerPage(members: Resp<OfficialEventList<Manager>>?)
        fun showEvictResult(evict: Resp<Team.Evict>?)
        fun showMessage(msg:String)
    }

    interface Presenter {

        /**
         * role is an Int code whose values are not defined here.
         */
        fun loadManagersByRole(role: Int)

        /**
         * The name text and the statusPage Int are passed together in one call.
         */
        fun queryManagersByName(text: String, statusPage: Int)
    }
}
