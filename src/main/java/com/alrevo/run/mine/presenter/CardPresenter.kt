/*
 * Fetches card information once per loadCardInfo call and passes it to a CardInfoContract.View2.
 * That view is linked to this presenter through setPresenter in the constructor.
 */
package com.alrevo.run.mine.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.CardInfoContract
import com.alrevo.run.mine.model.http.CardInfo
import com.alrevo.run.model.Resp

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CardPresenter(
        private var view: CardInfoContract.View2) : CardInfoContract.Presenter {
    private val api = ServiceGenerator


    init {
        view.setPresenter(this)
    }


    override fun loadCardInfo() {
        api.getCardService().getCardMessage().enqueue(object : Callback<Resp<CardInfo>> {

            override fun onResponse(call: Call<Resp<CardInfo>>?, response: Response<Resp<CardInfo>>?) {
                // A null response, a non-2xx status and a missing body all lead to
                // showRequestFailed, the same call onFailure makes.
                if (response == null || !response.isSuccessful || response.body() == null) {
                    view?.showRequestFailed()
                    return
                }
                // The !! only runs after the body was confirmed non-null above.
                if (response.body()!!.code != 1 || response.body()?.data == null) {
                    view?.showErrorDialog(response.body()!!)
                    return
                }

                response.body()?.data?.let {
                    // data is known to be non-null here, so showCardInfo runs once per accepted
                    // reply.
                    view.showCardInfo(it)
                }
            }

            override fun onFailure(call: Call<Resp<CardInfo>>?, t: Throwable?) {
                view?.showRequestFailed()
            }
        })

    }





}
