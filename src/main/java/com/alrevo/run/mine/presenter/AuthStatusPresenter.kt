/*
 * Fetches the user's authentication state and hands the result to a view. Construction registers
 * the presenter with the view through setPresenter, after which loadAuthStatus enqueues one
 * asynchronous Retrofit call. Its callback forwards a body whose code is 1 to showAuthStatus and
 * reports every other outcome through showAuthStatusError.
 */
package com.alrevo.run.mine.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.AuthStatusContract
import com.alrevo.run.mine.model.http.AuthStatusEntity
import com.alrevo.run.model.Resp
import com.alrevo.run.util.CommonUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AuthStatusPresenter(view: AuthStatusContract.View2) : AuthStatusContract.Presenter {
        /**
         * Its initializer runs before the init block below, which reads it, because property
         * initializers and init blocks run in the order they appear.
         */
        private var view: AuthStatusContract.View2? = view
        private val apiManager: ServiceGenerator

        init {
                apiManager = ServiceGenerator
                this.view!!.setPresenter(this)
        }

        override fun loadAuthStatus() {
                val call = apiManager.userService.getAuthState()
                call.enqueue(object : Callback<Resp<AuthStatusEntity>> {
                        override fun onResponse(call: Call<Resp<AuthStatusEntity>>?, response: Response<Resp<AuthStatusEntity>>?) {
                                // For an HTTP error status Retrofit leaves body() null, so the
                                // else branch then passes null, the same value onFailure sends.
                                if (response!!.isSuccessful && response.body() != null
                                        && response.body()!!.code == 1) {
                                        view?.showAuthStatus(response.body()!!)
                                } else {
                                        view?.showAuthStatusError(response.body())
                                }
                        }

                        override fun onFailure(call: Call<Resp<AuthStatusEntity>>?, t: Throwable?) {
                                CommonUtils.logMessage("DataSetPresenter updateProfile onFailure t = $t")
                                view?.showAuthStatusError(null)
                        }
                })
        }
}
