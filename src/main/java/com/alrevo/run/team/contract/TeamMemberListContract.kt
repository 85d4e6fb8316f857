/*
 * Pairs a team member list view with a presenter that queries by String team id, limit, page and
 * search key; results arrive as a paged Resp or a nullable failure.
 */
package com.alrevo.run.team.contract

import com.alrevo.run.model.Member
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.mine.listener.ValueCallback2

interface TeamMemberListContract {
    interface View2 : View
    interface View : ValueCallback2<Presenter> {

        fun showMembers(members: Resp<OfficialEventList<Member>>)
        fun showMembersLoadFailed(members: Resp<OfficialEventList<Member>>?)
    }

    interface Presenter {

        fun queryMembers(teamId: String, limit: Int, page: Int, searchKey: String)


    }
}
