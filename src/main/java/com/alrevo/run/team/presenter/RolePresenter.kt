/*
 * Drives a role-management screen: it loads action types, loads the roles of one action, and
 * deletes or adds a role. Each of these sends one asynchronous request whose reply goes back to
 * the view. The presenter holds no state beyond the view and the API holder, and nothing here
 * reloads the roles after an add or delete. The constructor registers the presenter with the view
 * before any call can be made.
 */
package com.alrevo.run.team.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.Resp
import com.alrevo.run.team.contract.TeamRoleListContract
import com.alrevo.run.team.model.http.ActionTypePackage
import com.alrevo.run.team.model.http.AddRoleSuccess
import com.alrevo.run.team.model.http.RoleListData
import com.alrevo.run.team.model.http.RoleMsg
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every request here reports transport failures and non-2xx replies through showApiError.
 * Server-side rejections (body present, code not 1) go through showErrorDialog with the whole
 * Resp.
 */
class RolePresenter(private var view: TeamRoleListContract.View2) : TeamRoleListContract.Presenter {

    /**
     * Refers to the shared ServiceGenerator rather than building a new one; getPhotoService
     * supplies every endpoint used in this class.
     */
    private val api: ServiceGenerator = ServiceGenerator

    init {
        view.setPresenter(this)
    }

    /**
     * Takes no arguments. On success the view receives the ActionTypePackage payload, not the
     * surrounding Resp.
     */
    override fun loadActionTypes() {
        api.getPhotoService().getTypeList().enqueue(object : Callback<Resp<ActionTypePackage>> {
            override fun onFailure(call: Call<Resp<ActionTypePackage>>?, t: Throwable?) {
                view.showApiError()
            }

            override fun onResponse(call: Call<Resp<ActionTypePackage>>?, response: Response<Resp<ActionTypePackage>>?) {
                // A non-2xx reply lands in the else branch even if the server sent an error body,
                // since Retrofit leaves body() null for those responses.
                if (response != null && response.isSuccessful && response.body() != null) {
                    if (response.body()!!.code == 1 && response.body()!!.data != null) {
                        view.showActionTypes(response.body()!!.data!!)
                    } else {
                        view.showErrorDialog(response.body()!!)
                    }
                } else {
                    view.showApiError()
                }
            }

        })
    }

    /**
     * Loads the roles for actionId. An empty role list counts as failure: a reply with code 1 and
     * a data object whose roleVOs is empty goes to showErrorDialog, so the view shows an error
     * dialog instead of an empty list.
     */
    override fun loadActionRoles(actionId: Int) {
        api.getPhotoService().getActionRole(actionId).enqueue(object : Callback<Resp<RoleListData>> {
            override fun onFailure(call: Call<Resp<RoleListData>>?, t: Throwable?) {
                view.showApiError()
            }

            override fun onResponse(call: Call<Resp<RoleListData>>?, response: Response<Resp<RoleListData>>?) {
                if (response != null && response.isSuccessful && response.body() != null) {
                    // The checks short-circuit in order, so roleVOs is read only after data is
                    // known to be non-null.
                    if (response.body()!!.code == 1 && response.body()!!.data != null && !response.body()!!.data!!.roleVOs.isEmpty()) {
                        view.showRoles(response.body()!!.data!!.roleVOs)
                    } else {
                        view.showErrorDialog(response.body()!!)
                    }
                } else {
                    view.showApiError()
                }
            }

        })
    }

    override fun deleteActionRole(roleId: Int) {
        // showRoleDeleted takes no argument, so the view is not told which roleId was removed.
        api.getPhotoService().delActionRole(roleId).enqueue(object : Callback<Resp<RoleMsg>> {
            override fun onFailure(call: Call<Resp<RoleMsg>>?, t: Throwable?) {
                view.showApiError()
            }

            override fun onResponse(call: Call<Resp<RoleMsg>>?, response: Response<Resp<RoleMsg>>?) {
                if (response != null && response.isSuccessful && response.body() != null) {
                    // Success also needs non-null data, even though showRoleDeleted is not given
                    // it. A code-1 reply without data goes to showErrorDialog.
                    if (response.body()!!.code == 1 && response.body()!!.data != null) {
                        view.showRoleDeleted()
                    } else {
                        view.showErrorDialog(response.body()!!)
                    }
                } else {
                    view.showApiError()
                }
            }

        })
    }

    /**
     * The RoleMsg is handed to addActionRole unchanged; nothing here checks its fields before
     * sending.
     */
    override fun addActionRole(roleMsg: RoleMsg) {
        api.getPhotoService().addActionRole(roleMsg).enqueue(object : Callback<Resp<AddRoleSuccess>> {
            override fun onFailure(call: Call<Resp<AddRoleSuccess>>?, t: Throwable?) {
                view.showApiError()
            }

            override fun onResponse(call: Call<Resp<AddRoleSuccess>>?, response: Response<Resp<AddRoleSuccess>>?) {
                if (response != null && response.isSuccessful && response.body() != null) {
                    // As with delete, the returned AddRoleSuccess is only checked for null and not
                    // passed on; success just calls showRoleAdded.
                    if (response.body()!!.code == 1 && response.body()!!.data != null) {
                        view.showRoleAdded()
                    } else {
                        view.showErrorDialog(response.body()!!)
                    }
                } else {
                    view.showApiError()
                }
            }

        })
    }
}
