/*
 * Fetches one discovery action by id and reports the result to the view given at construction. The
 * constructor registers this presenter with that view. Each loadDiscoveryAction call then enqueues
 * one request, and its callback routes the reply to showAction or showError.
 */
package com.alrevo.run.find.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.find.contract.ActionContract
import com.alrevo.run.find.model.bean.ActionBean
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DiscoveryActionPresenter : ActionContract.ActionPresenter {
    private val api = ServiceGenerator
    private var view: ActionContract.ActionView

    constructor(view: ActionContract.ActionView){
        this.view = view
        this.view.setPresenter(this)
    }
    override fun loadDiscoveryAction(id:Int) {
        api.getActivitiesService().getDiscoveryAction(id).enqueue(object : Callback<Resp<ActionBean>>{
            override fun onFailure(call: Call<Resp<ActionBean>>?, t: Throwable?) {
                view?.showError(null)
            }

            override fun onResponse(call: Call<Resp<ActionBean>>?, response: Response<Resp<ActionBean>>?) {
                // Success needs an HTTP success, a body, code 1 and non-null data, and then the
                // whole Resp goes to showAction.
                if (null != response && response.isSuccessful && null != response.body()) {
                    if (response.body()!!.code == 1 && null != response.body()!!.data) {
                        view?.showAction(response.body()!!)
                    } else {
                        view?.showError(response.body())
                    }
                } else {
                    // Here the body may be null, so showError can receive null, just as it does on
                    // a transport failure.
                    view?.showError(response?.body())
                }
            }

        })
    }

}
