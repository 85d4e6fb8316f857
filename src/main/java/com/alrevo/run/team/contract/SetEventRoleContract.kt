/*
 * Pairs a holder that receives its presenter through ValueCallback2 and displays member lists and
 * role outcomes with a presenter that loads an event's members and assigns one role to a list of
 * users.
 */
package com.alrevo.run.team.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.team.model.http.Manager

interface SetEventRoleContract {

    interface SetEventRoleHolder : ValueCallback2<Presenter> {
        /** The event's signed-up members, or null when the request failed. */
        fun showMembers(resp: Resp<OfficialEventList<Manager>>?)

        /**
         * Receives the setRole outcome, or null when the request failed.
         */
        fun showRoleResult(resp: Resp<Team.Evict>?)
    }

    interface Presenter {
        fun loadMembers(teamId: Int, teamActionId: Int)

        fun setRole(teamId: Int, teamActionId: Int, role: Int, userIds: ArrayList<Int>)
    }
}
