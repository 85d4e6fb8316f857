/*
 * Drives the sports project screen through three independent server calls: loading a plan by id,
 * dropping a plan, and loading a prize by id. Each method enqueues its own Retrofit request and
 * checks the reply in two stages. It first requires an HTTP success with a body, then a code of 1
 * with the needed data, and maps the outcomes onto view callbacks. The presenter registers itself
 * with the view when constructed and keeps no state between calls beyond the view and the service
 * reference.
 */
package com.alrevo.run.sportplan.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.Resp
import com.alrevo.run.sportplan.contract.SportsProjectContract.SportsProjectPresenter
import com.alrevo.run.sportplan.contract.SportsProjectContract.SportsProjectView
import com.alrevo.run.sportplan.model.bean.SportsPrize
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PlanDetailPresenterImpl(private val view: SportsProjectView) : SportsProjectPresenter {

    private val api = ServiceGenerator

    init {
        view.setPresenter(this)
    }

    override fun loadPlan(planId: Int) {
        api.getSportsProjectService().getSportsInfo(planId).enqueue(object : Callback<Resp<Resp.Plan>> {
            override fun onResponse(call: Call<Resp<Resp.Plan>>, response: Response<Resp<Resp.Plan>>) {
                if (response.isSuccessful && response.body() != null) {
                    // A plan loads only when code is 1 and both data and its nested plan are
                    // present. A reply with code 1 but no plan goes to showErrorDialog.
                    if (response.body()?.code == 1 && response.body()?.data != null && response.body()?.data!!.plan != null) {
                        view.showProject(response.body()?.data!!.plan!!)
                    } else {
                        view.showErrorDialog(response.body() as Resp<*>)
                    }
                } else {
                    view.showApiError()
                }
            }

            override fun onFailure(call: Call<Resp<Resp.Plan>>, t: Throwable) {
                view.showApiError()
            }
        })
    }

    override fun dropPlan(planId: Int) {
        // As with plan creation, success here depends only on code 1 and non-null data, and
        // nothing from the reply reaches showPlanDropped.
        api.getSportsProjectService().dropSportsProject(planId).enqueue(object : Callback<Resp<Resp.Ret>> {
            override fun onResponse(call: Call<Resp<Resp.Ret>>, response: Response<Resp<Resp.Ret>>) {
                if (response.isSuccessful && response.body() != null) {
                    if (response.body()?.code == 1 && response.body()?.data != null) {
                        view.showPlanDropped()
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

    /**
     * Unlike the other loads here, prize errors go to showPrizeError and failures to showPrizeLoadFailed,
     * not showErrorDialog and showApiError.
     */
    override fun loadPrize(prizeId: Int) {
        api.getSportsProjectService().getPrize(prizeId).enqueue(object : Callback<Resp<SportsPrize>> {
            override fun onResponse(call: Call<Resp<SportsPrize>>, response: Response<Resp<SportsPrize>>) {
                if (response.isSuccessful && response.body() != null) {
                    // This is the same two-level check as loadPlan, applied to the plan field of
                    // SportsPrize.
                    if (response.body()?.code == 1 && response.body()?.data != null && response.body()?.data!!.plan != null) {
                        // plan is checked non-null above but passed without !!, so showPrize
                        // receives it as the nullable type.
                        view.showPrize(response.body()?.data!!.plan)
                    } else {
                        view.showPrizeError(response.body() as Resp<*>)
                    }
                } else {
                    // Here an HTTP failure or an empty body is handled the same way as a transport
                    // failure.
                    view.showPrizeLoadFailed()
                }
            }

            override fun onFailure(call: Call<Resp<SportsPrize>>, t: Throwable) {
                view.showPrizeLoadFailed()
            }
        })
    }
}
