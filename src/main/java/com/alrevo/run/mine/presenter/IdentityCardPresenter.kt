/*
 * Uploads identity card data through the user service and passes the server's answer to an
 * identity card view. The presenter registers itself with the view on construction, and
 * onIdentityCard enqueues one asynchronous upload per call. Each upload ends in exactly one view
 * call, either showIdentityCardInfo or showIdentityCardError.
 */
package com.alrevo.run.mine.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.IdentityCardContract
import com.alrevo.run.mine.model.http.IdentityCardEntity
import com.alrevo.run.mine.model.http.IdentityCardInfoEntity
import com.alrevo.run.model.Resp
import com.alrevo.run.util.CommonUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class IdentityCardPresenter(private val view: IdentityCardContract.View2) : IdentityCardContract.Listener {

    private val apiManager: ServiceGenerator = ServiceGenerator

    init {
        view.setPresenter(this)
    }

    override fun onIdentityCard(entity: IdentityCardEntity) {
        apiManager
                .userService
                .uploadIdentityCard(entity)
                .enqueue(object : Callback<Resp<IdentityCardInfoEntity>> {

                    override fun onFailure(call: Call<Resp<IdentityCardInfoEntity>>, t: Throwable) {
                        CommonUtils.logMessage("loadWalletInfo onFailure t = $t")
                        // A network or conversion failure leaves no server response, so the error
                        // callback receives null after the failure is logged.
                        view.showIdentityCardError(null)
                    }

                    override fun onResponse(call: Call<Resp<IdentityCardInfoEntity>>, response: Response<Resp<IdentityCardInfoEntity>>) {
                        // On code 1, the whole server response is handed to showIdentityCardInfo. A
                        // non-2xx status, a missing body or any other code goes to
                        // showIdentityCardError.
                        if (response.isSuccessful && response.body() != null) {
                            if (response.body()!!.code == 1) {
                                view.showIdentityCardInfo(response.body()!!)
                                return
                            }
                        }
                        // For a non-2xx status Retrofit leaves body() null, so the view gets null
                        // in that case and a parsed response only when its code was not 1.
                        view.showIdentityCardError(response.body())
                    }
                })
    }
}
