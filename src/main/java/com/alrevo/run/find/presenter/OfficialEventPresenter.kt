/*
 * Loads one page of official events, filtered by type and status, for a list-contract view. The
 * constructor registers the presenter through setPresenter. loadOfficialEvents then enqueues
 * getOfficialEventList on activitiesService, and the callback calls either showActionList or
 * showError, like OfficialActionPresenter.
 */
package com.alrevo.run.find.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.find.contract.DiscoveryActionListContract
import com.alrevo.run.find.model.bean.DiscoveryAction
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OfficialEventPresenter(view: DiscoveryActionListContract.DiscoveryActionListView)
    : DiscoveryActionListContract.DiscoveryActionListPresenter {
    private var view: DiscoveryActionListContract.DiscoveryActionListView? = view
    private val api = ServiceGenerator

    init {
        this.view?.setPresenter(this)
    }

    /**
     * All four arguments reach getOfficialEventList in the same order. Success needs a 2xx status,
     * a body, code 1 and non-null data. For example, code 1 with null data goes to showError
     * carrying the body.
     */
    override fun loadOfficialEvents(page: Int, pageSize: Int, type: Int, status: Int) {
        api.activitiesService.getOfficialEventList(page,pageSize,type,status)
                .enqueue(object : Callback<Resp<OfficialEventList<DiscoveryAction>>> {
                    override fun onResponse(call: Call<Resp<OfficialEventList<DiscoveryAction>>>?,
                                            response: Response<Resp<OfficialEventList<DiscoveryAction>>>?) {
                        if (response != null&& response.isSuccessful && response.body() != null
                                && response.body()!!.code == 1 && response.body()!!.data != null) {
                            view?.showActionList(resp = response.body()!!)
                        } else {
                            view?.showError(error = response?.body())
                        }
                    }

                    override fun onFailure(call: Call<Resp<OfficialEventList<DiscoveryAction>>>?,
                                           t: Throwable?) {
                        // A transport failure carries no body, so showError gets null.
                        view?.showError(null)
                    }
                })
    }
}
