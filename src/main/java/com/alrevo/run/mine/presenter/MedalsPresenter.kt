/*
 * Loads the medal list by calling honour with 0 and reports to a MedalsContract.View2. Replies
 * split three ways: valid data goes to showMedals, a body that fails the code or data test goes to
 * showErrorDialog, and anything else goes to showRequestFailed.
 */
package com.alrevo.run.mine.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.find.model.bean.Medals
import com.alrevo.run.mine.contract.MedalsContract
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MedalsPresenter(private var view: MedalsContract.View2) : MedalsContract.Presenter {
    private val apiProvider: ServiceGenerator = ServiceGenerator

    init {
        this.view.setPresenter(this)
    }

    override fun loadMedals() {
        apiProvider.getUserService().honour(0).enqueue(object : Callback<Resp<Medals>> {
            override fun onResponse(call: Call<Resp<Medals>>?, response: Response<Resp<Medals>>?) {
                if (response != null && response.isSuccessful && response.body() != null) {
                    if (response.body()?.code == 1 && response.body()?.data != null) {
                        // Only the Medals data is passed, not the Resp wrapper.
                        view?.showMedals(response.body()?.data!!)
                        return
                    }
                    // Reached only with a body present, for example code 0, or code 1 with null
                    // data.
                    view?.showErrorDialog(response.body() as Resp<*>)
                } else {
                    // An HTTP failure, a missing body and a network failure all end in
                    // showRequestFailed, not an error dialog.
                    view?.showRequestFailed()
                }
            }

            override fun onFailure(call: Call<Resp<Medals>>?, t: Throwable?) {
                view?.showRequestFailed()
            }
        })
    }



}
