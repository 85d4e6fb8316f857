/*
 * Sends a map of profile fields to the user service and reports the outcome to a profile view. The
 * constructor registers the presenter with the view through setPresenter, so the view holds it
 * before it calls updateProfileFields. Each update is enqueued asynchronously, and each request
 * ends in exactly one call to either showProfileUpdated or showProfileUpdateFailed.
 */
package com.alrevo.run.mine.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.ProfileUpdateContract
import com.alrevo.run.model.Resp
import com.alrevo.run.model.User
import com.alrevo.run.util.CommonUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DataSetPresenter(private val view: ProfileUpdateContract.View2) : ProfileUpdateContract.Presenter {
    private val apiManager = ServiceGenerator

    init {
        view.setPresenter(this)
    }

    /**
     * Only key is sent. parse, res and max are passed back to showProfileUpdated after a
     * successful update.
     */
    override fun updateProfileFields(key: Map<String, String>, parse: Int, res: String, max: Int) {
        apiManager
                .userService
                .updateProfile(key)
                .enqueue(object : Callback<Resp<User>> {
                    override fun onResponse(call: Call<Resp<User>>, response: Response<Resp<User>>) {
                        // A response counts as success only when the HTTP status is 2xx, a body
                        // was parsed and its code equals 1.
                        if (response.isSuccessful && response.body() != null) {
                            if (response.body()!!.code == 1) {
                                view.showProfileUpdated(parse, res, max)
                                return
                            }
                        }
                        // Success and rejection use different view methods. Any rejection,
                        // including a missing body, goes to showProfileUpdateFailed.
                        view.showProfileUpdateFailed(response.body())
                    }

                    override fun onFailure(call: Call<Resp<User>>, t: Throwable) {
                        CommonUtils.logMessage("DataSetPresenter updateProfile onFailure t = $t")
                        // A transport failure leaves no server response, so the view gets null
                        // here and must accept it.
                        view.showProfileUpdateFailed(null)
                    }
                })
    }
}
