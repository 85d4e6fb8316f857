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
        fun showManagerPage(members: Resp<OfficialEventList<Manager>>?)
        fun showEvictResult(evict: Resp<Team.Evict>?)
        fun showLoading()
    }

    interface Presenter {

        /**
         * Takes only a page number, while queryManagerPage also takes the team id, search text and
         * sort codes.
         */
        fun loadManagerPage(pageNum: Int)

        /**
         * sortBy and sortOrder are Int codes not defined by this contract.
         */
        fun queryManagerPage(teamId: String, page: Int, searchKey: String, sortBy: Int, sortOrder: Int)

    }
}
