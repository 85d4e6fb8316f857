/*
 * Drives a withdrawal flow: loading withdrawal info, confirming an amount, requesting a signed
 * verification code and submitting the withdrawal. The presenter registers with its view on
 * construction, and each method enqueues one Retrofit call through ServiceGenerator's userService.
 * A code-1 body goes to a view method specific to that request. Every failure, whether from the
 * network, the HTTP status or the server code, is routed to showWithdrawalError, with null when no
 * body exists.
 */
package com.alrevo.run.mine.presenter

import com.sina.weibo.sdk.utils.MD5
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.WithdrawalContract
import com.alrevo.run.mine.model.http.WithdrawalInfo
import com.alrevo.run.mine.model.http.WithdrawalMoney
import com.alrevo.run.model.Resp
import com.alrevo.run.util.PreferenceManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WithdrawPresenter(view: WithdrawalContract.View2) : WithdrawalContract.Presenter {
        override fun confirmMoney(id: Int, money: Double) {
                // The id and amount go to the server as they are, and a code-1 reply comes back
                // through showWithdrawalMoney.
                val call = apiManager.userService.confirmMoney(id, money)
                call.enqueue(object : Callback<Resp<WithdrawalMoney>> {
                        override fun onResponse(call: Call<Resp<WithdrawalMoney>>?, response: Response<Resp<WithdrawalMoney>>?) {
                                if (response!!.isSuccessful && response.body() != null
                                        && response.body()!!.code == 1) {
                                        view?.showWithdrawalMoney(response.body()!!)
                                } else {
                                        view?.showWithdrawalError(response.body())
                                }
                        }

                        override fun onFailure(call: Call<Resp<WithdrawalMoney>>?, t: Throwable?) {
                                view?.showWithdrawalError(null)
                        }
                })
        }

        /**
         * This reports success through showWithdrawalResult rather than showWithdrawalMoney, so
         * the view can tell the submitted withdrawal apart from a money request.
         */
        override fun submitWithdrawal(valid_code: String, phone: String, accountType: Int) {
                // The code, phone and account type are passed straight through; nothing here
                // checks that a verification code was requested first.
                val call = apiManager.userService.withdrawal(valid_code, phone, accountType)
                call.enqueue(object : Callback<Resp<WithdrawalMoney>> {
                        override fun onResponse(call: Call<Resp<WithdrawalMoney>>?, response: Response<Resp<WithdrawalMoney>>?) {
                                if (response!!.isSuccessful && response.body() != null
                                        && response.body()!!.code == 1) {
                                        view?.showWithdrawalResult(response.body()!!)
                                } else {
                                        view?.showWithdrawalError(response.body())
                                }
                        }

                        override fun onFailure(call: Call<Resp<WithdrawalMoney>>?, t: Throwable?) {
                                view?.showWithdrawalError(null)
                        }
                })
        }

        override fun requestVerificationCode(phone: String) {
                // The same timestamp is both signed and sent as a parameter, so the signed string
                // and the request parameters carry the same value.
                val timeStamp = System.currentTimeMillis()
                // Parameters are joined in a fixed order with the sign key last. For phone
                // 13800000000 at time 1700000000000 the string is
                // code_type=1&phone=13800000000&timestamp=1700000000000&key= followed by the key.
                val md5 = "code_type=1&phone=$phone&timestamp=$timeStamp&key=${PreferenceManager.getRouter().getSignkey()}"
                // MD5.hexdigest turns that string into the hex digest sent as the signature.
                val sigKey = MD5.hexdigest(md5)
                // The literal 1 must match code_type=1 in the signed string, or the signature and
                // the parameters disagree.
                val call = apiManager.userService.validCode(phone, 1, timeStamp, sigKey)
                call.enqueue(object : Callback<Resp<Resp.VerificationCode>> {
                        override fun onFailure(call: Call<Resp<Resp.VerificationCode>>?, t: Throwable?) {
                                view?.showWithdrawalError(null)
                        }

                        override fun onResponse(call: Call<Resp<Resp.VerificationCode>>?, response: Response<Resp<Resp.VerificationCode>>?) {
                                if (response == null || !response.isSuccessful || response.body() == null
                                ) {
                                        // A failed or empty response is reported as an error
                                        view?.showWithdrawalError(response?.body())
                                }else if (response.isSuccessful && response.body() != null
                                        && response.body()!!.code == 1) {
                                        // On code 1 the view receives only the data part, not the
                                        // whole Resp as the other methods pass.
                                        view?.showVerificationCode(response.body()!!.data!!)

                                } else {
                                        // A well-formed body with another code still carries the
                                        // server's reply to the view.
                                        view?.showWithdrawalError(response.body())
                                }
                        }
                })
        }

        /**
         * Its initializer runs before the init block below, which reads it, because property
         * initializers and init blocks run in the order they appear.
         */
        private var view: WithdrawalContract.View2? = view
        /**
         * Assigned in init to the ServiceGenerator object, whose userService every method here
         * uses.
         */
        private val apiManager: ServiceGenerator

        init {
                apiManager = ServiceGenerator
                this.view!!.setPresenter(this)
        }

        override fun loadWithdrawalInfo() {
                // Takes no arguments, and the reply arrives through showWithdrawalInfo on code 1.
                val call = apiManager.userService.getWithdrawalInfo()
                call.enqueue(object : Callback<Resp<WithdrawalInfo>> {
                        override fun onResponse(call: Call<Resp<WithdrawalInfo>>?, response: Response<Resp<WithdrawalInfo>>?) {
                                if (response!!.isSuccessful && response.body() != null
                                        && response.body()!!.code == 1) {
                                        view?.showWithdrawalInfo(response.body()!!)
                                } else {
                                        view?.showWithdrawalError(response.body())
                                }
                        }

                        override fun onFailure(call: Call<Resp<WithdrawalInfo>>?, t: Throwable?) {
                                view?.showWithdrawalError(null)
                        }
                })
        }
}
