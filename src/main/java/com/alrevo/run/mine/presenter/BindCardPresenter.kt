/*
 * Submits a card type and card number to bind, and reports the outcome to a view. The presenter
 * registers itself with the view when it is built. bindCard enqueues the request, and the callback
 * routes the outcome three ways. Code 1 with data sends that data to the view. A body that is
 * present but rejected goes to an error dialog. Any other outcome shows a request-failed notice.
 */
package com.alrevo.run.mine.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.BindCardContract
import com.alrevo.run.mine.model.event.BindCardResult
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BindCardPresenter(view: BindCardContract.View2) : BindCardContract.Presenter {
        private var view: BindCardContract.View2? = view
        private val apiManager: ServiceGenerator = ServiceGenerator
        init {
                this.view!!.setPresenter(this)
        }

        /**
         * Declared without override, so it is reached through a BindCardPresenter reference rather
         * than through the contract type.
         */
        fun bindCard(cardType: Int, cardNumber: String) {
                apiManager.cardService.bindCard(cardType, cardNumber)
                        .enqueue(object : Callback<Resp<BindCardResult>> {
                                override fun onResponse(call: Call<Resp<BindCardResult>>?, response: Response<Resp<BindCardResult>>?) {
                                  if (response != null && response.isSuccessful && response.body() != null){
                                          // Success needs both code 1 and non-null data, so a
                                          // code-1 body without data falls through to the error
                                          // dialog.
                                          if (response.body()!!.code == 1 && response.body()!!.data != null) {
                                                  view!!.showBindCardResult(response.body()!!.data!!)
                                                  return
                                          }
                                          // Reached only with a non-null body, so the dialog
                                          // receives the server's rejected response rather than
                                          // null.
                                          view?.showErrorDialog(response.body() as Resp<*>)
                                     }else{
                                          // A missing or unsuccessful HTTP response does not show
                                          // the dialog. The view reports the failed request
                                          // instead, the same as on network failure.
                                          view?.showRequestFailed()
                                     }
                                        }

                                override fun onFailure(call: Call<Resp<BindCardResult>>?, t: Throwable?) {
                                        view?.showRequestFailed()
                                }
                        })
        }
}
