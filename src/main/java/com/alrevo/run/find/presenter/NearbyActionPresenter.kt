/*
 * Loads one page of nearby action entries and reports the result to the view passed in.
 * Construction hands this presenter to the view through setPresenter. loadNearbyActions then
 * enqueues getNearbyActionList on activitiesService. When the reply arrives, it calls either
 * showNearbyActions with the whole Resp or showError.
 */
package com.alrevo.run.find.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.find.contract.NearbyActionContract
import com.alrevo.run.find.model.bean.NearbyActionEntity
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NearbyActionPresenter(view: NearbyActionContract.NearbyActionView) : NearbyActionContract.NearbyActionPresenter {
    private var view: NearbyActionContract.NearbyActionView? = view
    private val api = ServiceGenerator

    init {
        this.view?.setPresenter(this)
    }

    /**
     * sort, state, cityId, page and pageSize go to the service unchanged and in this order.
     */
    override fun loadNearbyActions(sort: Int, state: Int, cityId: Int, page: Int, pageSize: Int) {
        api.activitiesService.getNearbyActionList(sort,state,cityId,page,pageSize)
                .enqueue(object : Callback<Resp<OfficialEventList<NearbyActionEntity>>> {
                    override fun onResponse(call: Call<Resp<OfficialEventList<NearbyActionEntity>>>?, response: Response<Resp<OfficialEventList<NearbyActionEntity>>>?) {
                        // Success needs a 2xx status, a body, code 1 and non-null data. Any other
                        // reply reaches showError with its body, which is null for non-2xx
                        // replies. For example, a 404 gives showError(null), and so does a
                        // transport failure in onFailure.
                        if (response != null && response.isSuccessful && response.body() != null
                                && response.body()!!.code == 1 && response.body()!!.data != null) {
                            view?.showNearbyActions(resp = response.body()!!)
                        } else {
                            view?.showError(error = response?.body())
                        }
                    }

                    override fun onFailure(call: Call<Resp<OfficialEventList<NearbyActionEntity>>>?,
                                           t: Throwable?) {
                        view?.showError(null)
                    }
                })
    }


}
