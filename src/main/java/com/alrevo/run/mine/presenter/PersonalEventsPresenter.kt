/*
 * Loads one page of the user's events, filtered by a type code, and reports the Resp to an
 * EventsContract.View2. It uses the same success test as the invite calls: HTTP success, code 1
 * and non-null data.
 */
package com.alrevo.run.mine.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.EventsContract
import com.alrevo.run.mine.model.http.Events
import com.alrevo.run.model.Resp
import com.alrevo.run.util.CommonUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PersonalEventsPresenter(private var view: EventsContract.View2) : EventsContract.Presenter {

    private val apiProvider: ServiceGenerator = ServiceGenerator


    init {
        this.view.setPresenter(this)

    }

    override fun loadEvents(page: Int, pageSize: Int, type: Int) {
        // page, pageSize and type pass through unchecked.
        val call = apiProvider.getActivitiesService().personalEvents(page,pageSize,type)
        call.enqueue(object : Callback<Resp<Events>> {
            override fun onFailure(call: Call<Resp<Events>>, e: Throwable) {
                // Each callback logs a fixed message and tag first, which shows in the log which
                // path ran.
                CommonUtils.logMessage("onFailure", "PersonalEventsPresenter")
                view?.showEventsError(null)
            }

            override fun onResponse(call: Call<Resp<Events>>?, response: Response<Resp<Events>>?) {
                CommonUtils.logMessage("onResponse", "PersonalEventsPresenter")
                if (response != null && response.isSuccessful && response.body() != null && response.body()!!.code == 1 && response.body()!!.data != null) {
                    view?.showEvents(response.body()!!)
                } else {
                    // A body is passed when the server rejected the request; null is passed when
                    // HTTP failed.
                    view?.showEventsError(response?.body())
                }
            }


        })
    }
}
