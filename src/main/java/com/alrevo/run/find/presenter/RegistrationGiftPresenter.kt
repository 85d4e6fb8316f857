/*
 * Fetches the registration gift for one id through registrationService and shows it in the view
 * passed in. The constructor registers the presenter through setPresenter. The callback then picks
 * one of three view paths: showGift, showErrorDialog or showApiError.
 */
package com.alrevo.run.find.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.find.contract.RegistrationGiftContract
import com.alrevo.run.find.model.bean.RegistrationGift
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegistrationGiftPresenter(view: RegistrationGiftContract.RegistrationGiftView)
    : RegistrationGiftContract.RegistrationGiftPresenter {
    private var view: RegistrationGiftContract.RegistrationGiftView? = view
    private val api = ServiceGenerator

    init {
        this.view?.setPresenter(this)
    }

    override fun loadRegistrationGift(id: Int) {
        api.registrationService.getGift(id).enqueue(object : Callback<Resp<RegistrationGift>> {
            override fun onResponse(call: Call<Resp<RegistrationGift>>?, response: Response<Resp<RegistrationGift>>?) {
                // A missing response, a missing body or a non-2xx status calls showApiError rather
                // than showErrorDialog.
                if (response != null && response.isSuccessful && response.body() != null) {
                    // A 2xx reply with a body, but a code other than 1 or null data, falls through
                    // to showErrorDialog with that body. showGift receives only data, not the
                    // Resp, and the return keeps the dialog from also being shown.
                    if (response.body()?.code == 1
                            && response.body()?.data != null) {
                        view?.showGift(gift = response.body()!!.data)
                        return
                    }
                    view?.showErrorDialog(error = response.body() as Resp<*>)
                } else {
                    view?.showApiError()
                }
            }

            override fun onFailure(call: Call<Resp<RegistrationGift>>?, t: Throwable?) {
                // A transport failure gets the same showApiError as a non-2xx reply, so the view
                // cannot tell the two apart.
                view?.showApiError()
            }
        })
    }

}
