/*
 * Pairs a team action role list view with a presenter that loads action types, loads an action's
 * roles by id, and adds or deletes a role. The view gets add and delete confirmations, an error
 * dialog Resp or a bare API error.
 */
package com.alrevo.run.team.contract

import com.alrevo.run.model.Resp
import com.alrevo.run.team.model.http.ActionTypePackage
import com.alrevo.run.team.model.http.RoleMsg
import com.alrevo.run.mine.listener.ValueCallback2
import java.util.ArrayList

interface TeamRoleListContract {


    /**
     * Data reaches the view through showActionTypes and showRoles.
     */
    interface View2 : View
    interface View : ValueCallback2<Presenter> {
        fun showApiError()
        fun showErrorDialog(resp: Resp<*>)
        fun showRoleAdded()
        fun showRoleDeleted()
        fun showActionTypes(data: ActionTypePackage)
        fun showRoles(data: ArrayList<RoleMsg>)
    }

    interface Presenter {
        fun loadActionTypes()
        fun loadActionRoles(actionId: Int)
        fun deleteActionRole(roleId: Int)
        fun addActionRole(roleMsg: RoleMsg)
    }
}
