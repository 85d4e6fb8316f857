/*
 * Fetches one medal's detail by id through the user service's honour call and reports to a
 * MedalDisplayContract.View2. A body with code 1 and data hands the Medals object to
 * showMedalDisplay. A body with any other outcome goes to showMedalDisplayError. Every other case
 * goes to showRequestFailed.
 */
package com.alrevo.run.mine.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.find.model.bean.Medals
import com.alrevo.run.mine.contract.MedalDisplayContract
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MedalDetailPresenter(private var view: MedalDisplayContract.View2) : MedalDisplayContract.Presenter {
    private val apiProvider: ServiceGenerator = ServiceGenerator

    init {
        this.view.setPresenter(this)
    }

    override fun loadMedalDetail(id: Int) {
        // MedalsPresenter uses the same honour endpoint but passes 0 instead of an id.
        apiProvider.getUserService().honour(id).enqueue(object : Callback<Resp<Medals>> {
            override fun onResponse(call: Call<Resp<Medals>>?, response: Response<Resp<Medals>>?) {
                if (response != null && response.isSuccessful && response.body() != null) {
                    if (response.body()?.code == 1 && response.body()?.data != null) {
                        // data!! cannot throw here, because the line above checked it and
                        // Response.body() returns the same object each time.
                        view?.showMedalDisplay(response.body()?.data!!)
                        return
                    }
                    // The outer check guarantees a body, so this cast only widens the type to
                    // Resp<*>.
                    view?.showMedalDisplayError(response.body() as Resp<*>)
                } else {
                    // An HTTP failure or missing body calls showRequestFailed rather than an
                    // error method, as does onFailure.
                    view?.showRequestFailed()
                }
            }

            override fun onFailure(call: Call<Resp<Medals>>?, t: Throwable?) {
                view?.showRequestFailed()
            }
        })
    }
}
