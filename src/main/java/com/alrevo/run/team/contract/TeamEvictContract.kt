/*
 * Pairs a view with a presenter that changes a team point from a prebuilt OkHttp RequestBody; the
 * view gets either a Team.Evict response or a nullable Resp of any type.
 */
package com.alrevo.run.team.contract

import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.mine.listener.ValueCallback2
import okhttp3.RequestBody

interface TeamEvictContract {
    interface View2 : View
    interface View : ValueCallback2<Presenter> {

        /**
         * Takes any Resp, while showPointModified is typed to Team.Evict.
         */
        fun showResponse(resp: Resp<*>?)
        fun showPointModified(resp: Resp<Team.Evict>)
    }

    interface Presenter {

        fun modifyTeamPoint(body: RequestBody)
    }
}
