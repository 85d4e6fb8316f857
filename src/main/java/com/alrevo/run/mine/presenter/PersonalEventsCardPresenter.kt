/*
 * Requests the user's event card via queryUserInfo on the activities service and forwards the Resp
 * to a PersonalEventsCardContract.View2. This is the only presenter here that does not require
 * non-null data: HTTP success with a body and code 1 is enough for showEventsCard.
 */
package com.alrevo.run.mine.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.PersonalEventsCardContract
import com.alrevo.run.mine.model.http.PersonalEventsCard
import com.alrevo.run.model.Resp
import com.alrevo.run.util.CommonUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PersonalEventsCardPresenter(private var view: PersonalEventsCardContract.View2) : PersonalEventsCardContract.Presenter {
    private val apiProvider: ServiceGenerator = ServiceGenerator

    init {
        this.view.setPresenter(this)
    }


    override fun loadEventsCard() {
        val call = apiProvider.getActivitiesService().queryUserInfo()
        call.enqueue(object : Callback<Resp<PersonalEventsCard>> {
            override fun onResponse(call: Call<Resp<PersonalEventsCard>>?, response: Response<Resp<PersonalEventsCard>>?) {
                // A null response throws from the callback instead of reporting an error to the
                // view.
                if (response == null) {
                    throw NullPointerException()
                }
                if (response.isSuccessful && response.body() != null && response.body()!!.code == 1) {
                    // A Resp with code 1 but null data still reaches showEventsCard.
                    view?.showEventsCard(response.body()!!)
                } else {
                    // The body is null for an HTTP error, so the view then gets null.
                    view?.showEventsCardError(response.body())
                }
            }

            override fun onFailure(call: Call<Resp<PersonalEventsCard>>?, t: Throwable?) {
                // The Throwable is only logged through string concatenation; the view receives
                // null.
                CommonUtils.logMessage("PersonalEventsCardPresenter queryUserInfo onFailure t = " + t)
                view?.showEventsCardError(null)
            }
        })
    }
}
