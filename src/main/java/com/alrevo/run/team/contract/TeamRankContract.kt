/*
 * Pairs a team ranking view with a presenter that loads by page and status; rankings come as a
 * plain List of Manager, not a paged list.
 */
package com.alrevo.run.team.contract

import com.alrevo.run.model.Resp
import com.alrevo.run.team.model.http.Manager
import com.alrevo.run.mine.listener.ValueCallback2

interface TeamRankContract {

    interface View2 : View
    interface View : ValueCallback2<Presenter> {
        fun showRankings(members: Resp<List<Manager>>)
        fun showRankingLoadFailed(members: Resp<List<Manager>>?)
    }

    interface Presenter {

        fun loadRanking(page: Int, status: Int)


    }
}
