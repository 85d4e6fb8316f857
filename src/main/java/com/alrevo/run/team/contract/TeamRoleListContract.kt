package com.alrevo.run.team.contract

import com.alrevo.run.model.Resp
import com.alrevo.run.team.model.http.ActionTypePackage
import com.alrevo.run.team.model.http.RoleMsg
import com.alrevo.run.mine.listener.ValueCallback2
import java.util.ArrayList

interface TeamRoleListContract {


    /**
     * Presenter declares no methods; data reaches the view through showActionTypes and showRoles.
     */
    interface View2 : View
    interface View : ValueCallback2<Presenter> {
        fun markTeamRequired()
        fun showErrorDialog(resp: Resp<*>)
        fun showEmptyState()
        fun adjustFontScale()
        fun showActionTypes(data: ActionTypePackage)
        /**
         * Roles arrive as a java.util.ArrayList.
         */
        fun showRoles(data: ArrayList<RoleMsg>)
    }

    interface Presenter {
        fun loadActionTypes()
        fun loadActionRoles(actionId: Int)
        fun deleteActionRole(roleId: Int)
        fun addActionRole2(roleMsg: RoleMsg)
    }
}
