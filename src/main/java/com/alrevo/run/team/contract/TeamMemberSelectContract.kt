package com.alrevo.run.team.contract

import android.widget.ImageView
import android.widget.TextView
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.team.model.http.RoleMsg
import com.alrevo.run.team.model.http.TeamActionMember
import com.alrevo.run.mine.listener.ValueCallback2
import java.util.ArrayList

interface TeamMemberSelectContract {
    interface View2 : View
    interface View : ValueCallback2<Presenter> {

        fun showUpdateResult(resp: Resp<*>)
        fun showSelectResult(resp: Resp<*>?)
        fun showMessage(msg: String)
        fun showMembers(data: Resp<OfficialEventList<TeamActionMember>>)
        fun showRoles(data: ArrayList<RoleMsg>)
        /**
         * Passes Android views straight to the view together with an avatar URL and Int team and
         * member ids, unlike the String team ids elsewhere.
         */
        fun showMemberCard(
            avatar: ImageView,
            remark: TextView,
            avatarUrl: String,
            teamId: Int,
            memberId: Int
        )

        fun showLoading()
    }

    /**
     * Presenter declares no methods.
     */
    interface Presenter {
        fun loadSignUpList(type: Int, page: Int, teamId: Int, actionId: Int)
        fun loadActionRole(teamId: Int, roleId: Int, type: Int, image: ImageView, text: TextView, role_name: String, color: Int)
        fun loadRoleList(id: Int)
        fun loadRoleMsg(actionId: Int, name: String, path: String)

    }
}
