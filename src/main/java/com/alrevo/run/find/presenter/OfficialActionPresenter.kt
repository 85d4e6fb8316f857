/*
 * Loads one page of official actions for a detail-contract view and reports the result back to it.
 * The constructor registers the presenter through setPresenter. loadOfficialActions then enqueues
 * getOfficialActionList on activitiesService, and the callback calls either showActionList or
 * showError.
 */
package com.alrevo.run.find.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.find.contract.DiscoveryActionDetailContract
import com.alrevo.run.find.model.bean.DiscoveryAction
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OfficialActionPresenter(view: DiscoveryActionDetailContract.DiscoveryActionDetailView)
    : DiscoveryActionDetailContract.DiscoveryActionDetailPresenter {
    private var view: DiscoveryActionDetailContract.DiscoveryActionDetailView? = view
    private val api = ServiceGenerator
    init {
        this.view?.setPresenter(this)
    }

    /**
     * page and pageSize are sent to getOfficialActionList unchanged. No paging state is kept here,
     * so the caller must track which page comes next.
     */
    override fun loadOfficialActions(page: Int, pageSize: Int) {
        api.activitiesService.getOfficialActionList(page, pageSize)
                .enqueue(object : Callback<Resp<OfficialEventList<DiscoveryAction>>> {
                    override fun onResponse(call: Call<Resp<OfficialEventList<DiscoveryAction>>>?,
                                            response: Response<Resp<OfficialEventList<DiscoveryAction>>>?) {
                        if (response != null && response.isSuccessful
                                && response.body() != null
                                && response.body()!!.code == 1
                                && response.body()!!.data != null) {
                            // A successful page is delivered through showActionList, carrying the
                            // whole Resp.
                            view?.showActionList(resp = response.body()!!)
                        } else {
                            // Covers every failed check. For example, a 2xx reply with code 1 but
                            // null data arrives here with its body, while a 404 arrives with null,
                            // because Retrofit leaves body() empty for non-2xx statuses.
                            view?.showError(error = response?.body())
                        }
                    }

                    override fun onFailure(call: Call<Resp<OfficialEventList<DiscoveryAction>>>?,
                                           t: Throwable?) {
                        // No body exists on a transport failure, so the view receives null.
                        view?.showError(null)
                    }
                })
    }


}
