/*
 * Sends edited personal event sign-up info to the server and reports whether the save worked to a
 * PersonalEventsContract.View2. The view receives this listener through setPresenter in the
 * constructor.
 */
package com.alrevo.run.mine.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.PersonalEventsContract
import com.alrevo.run.mine.model.http.PersonalEventsCard
import com.alrevo.run.model.Resp
import com.alrevo.run.util.CommonUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventsUserInfoPresenter(private var view: PersonalEventsContract.View2) : PersonalEventsContract.Listener {

    private val api = ServiceGenerator

    init {
        view.setPresenter(this)
    }

    override fun onPersonalEventsCard(body: PersonalEventsCard) {

        api.getActivitiesService().updateSignUserInfo(body).enqueue(object : Callback<Resp<Int>>{
            override fun onFailure(call: Call<Resp<Int>>?, t: Throwable) {
                CommonUtils.logMessage("EditEventsUserInfoPresenter editUserInfo onFailure t = $t")
                // A transport failure has no server reply, so null is passed instead of a body.
                view.showPersonalEventsSaveFailed(null)
            }

            override fun onResponse(call: Call<Resp<Int>>?, response: Response<Resp<Int>>?) {
                // A non-2xx status, a missing body and any code other than 1 all count as a failed
                // save. The body, possibly null, is passed on so the view can use its contents.
                if (!response!!.isSuccessful || response.body() == null || response.body()!!.code != 1) {
                    view.showPersonalEventsSaveFailed(response.body())
                }else{
                    view.showPersonalEventsSaved(response.body()!!.msg)
                }
            }
        })
    }

}
