/*
 * Submits a new run plan to the server and reports the outcome to the sports detail view.
 * Constructing the presenter registers it with the view. createPlan then enqueues one asynchronous
 * Retrofit request and routes the reply to exactly one view call: showPlanCreated on success,
 * showErrorDialog with the parsed body when the server rejects the plan, or showApiError
 * otherwise.
 */
package com.alrevo.run.sportplan.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.Resp
import com.alrevo.run.sportplan.contract.SportsDetailContract.SportsDetailPresenter
import com.alrevo.run.sportplan.contract.SportsDetailContract.SportsDetailView
import com.alrevo.run.sportplan.model.bean.RunPlan
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreatePlanPresenterImpl(private val view: SportsDetailView) : SportsDetailPresenter {

    private val api = ServiceGenerator

    init {
        view.setPresenter(this)
    }

    override fun createPlan(data: RunPlan) {
        api.getSportsProjectService().createSportsProject(data).enqueue(object : Callback<Resp<Resp.Ret>> {
            override fun onResponse(call: Call<Resp<Resp.Ret>>, response: Response<Resp<Resp.Ret>>) {
                // Non-2xx or bodiless responses go to showApiError, the same call made on a
                // network failure.
                if (response.isSuccessful && response.body() != null) {
                    // Success needs both code 1 and non-null data, but the content of data is
                    // never read. For example, code 0 with data present still goes to the error
                    // dialog.
                    if (response.body()?.code == 1 && response.body()?.data != null) {
                        view.showPlanCreated()
                    } else {
                        view.showErrorDialog(response.body() as Resp<*>)
                    }
                } else {
                    view.showApiError()
                }
            }

            override fun onFailure(call: Call<Resp<Resp.Ret>>, t: Throwable) {
                view.showApiError()
            }
        })
    }
}
