/*
 * Sends an AuthInfoEntity to the user service's authInfo call with enqueue and reports the reply
 * to an AuthInfoContract.View2. The view gets the whole Resp on success, and the body or null on
 * any other outcome.
 */
package com.alrevo.run.mine.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.AuthInfoContract
import com.alrevo.run.mine.model.http.AuthInfoEntity
import com.alrevo.run.mine.model.http.AuthInfoState
import com.alrevo.run.model.Resp
import com.alrevo.run.util.CommonUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AuthInfoPresenter(
    view: AuthInfoContract.View2
) : AuthInfoContract.Listener {

    private var view: AuthInfoContract.View2? = null
    private val api = ServiceGenerator



    /**
     * Success here needs only a 2xx status and code 1, with no data check, so showAuthInfo can
     * receive a Resp whose data is null.
     */
    override fun onAuthInfo(info: AuthInfoEntity) {
        api.getUserService().authInfo(
            info
        ).enqueue(object : Callback<Resp<AuthInfoState>> {

            override fun onResponse(
                call: Call<Resp<AuthInfoState>>,
                response: Response<Resp<AuthInfoState>>
            ) {

                if (response.isSuccessful && response.body()?.code == 1) {
                    view?.showAuthInfo(response.body()!!)
                } else {
                    view?.showAuthInfoError(response.body())
                }
            }

            override fun onFailure(call: Call<Resp<AuthInfoState>>, t: Throwable) {
                CommonUtils.logMessage("DataSetPresenter updateProfile onFailure t = $t")
                view?.showAuthInfoError(null)
            }
        })
    }

    /**
     * This runs after the view field's null initializer, so the assignment here is the value the
     * field keeps.
     */
    init {
        this.view = view
        this.view!!.setPresenter(this)

    }
}
