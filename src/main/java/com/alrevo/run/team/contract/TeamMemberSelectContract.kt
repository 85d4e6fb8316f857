/*
 * Pairs a member selection view for a team action with a presenter that loads the sign-up list,
 * the role list and role details, and assigns roles. The view gets update results, paged members,
 * role lists, plain messages and API errors.
 */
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
        fun showMembersLoadFailed(resp: Resp<*>?)
        fun showMessage(msg: String)
        fun showMembers(data: Resp<OfficialEventList<TeamActionMember>>)
        fun showRoles(data: ArrayList<RoleMsg>)
        /**
         * Passes the member row's Android views straight back to the view together with the role
         * name, the row position and the role id.
         */
        fun showMemberRole(
            roleImage: ImageView,
            roleText: TextView,
            roleName: String,
            position: Int,
            roleId: Int
        )

        fun showApiError()
    }

    interface Presenter {
        fun loadSignUpList(type: Int, page: Int, teamId: Int, actionId: Int)
        /**
         * The row's ImageView and TextView, the role name and a color travel in with the call;
         * showMemberRole has a role name but no color parameter.
         */
        fun setActionRole(teamId: Int, roleId: Int, type: Int, image: ImageView, text: TextView, role_name: String, color: Int)
        fun loadRoleList(id: Int)
        fun loadRoleMsg(actionId: Int, name: String, path: String)

    }
}
