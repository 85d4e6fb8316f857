/*
 * Fetches competition sign-card details and a finished-event image for a
 * CompetitionContract.View2, routing each outcome to one view method. The constructor passes
 * itself to the view through setPresenter, so the view holds this presenter once it is built. Each
 * load enqueues an asynchronous Retrofit call from the activities service. The callback checks for
 * a 2xx status, a non-null body, code 1 and non-null data before it hands the payload over.
 * Transport failures go to a per-call failure method, and server replies that fail the code or
 * data check go to showErrorDialog with the whole Resp.
 */
package com.alrevo.run.mine.presenter

import android.text.TextUtils
import android.view.View
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.CompetitionContract
import com.alrevo.run.mine.model.http.CompetationEventDetails
import com.alrevo.run.model.FinishCompetationImg
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CompetitionEventPresenter(private var view: CompetitionContract.View2): CompetitionContract.Presenter {

    /**
     * The ServiceGenerator object is referenced directly, and each request asks it for the
     * activities service at call time.
     */
    private val api = ServiceGenerator

    init {
        view.setPresenter(this)
    }

    override fun loadSignCard(id: Int) {

        api.getActivitiesService().getSignCard(id).enqueue(object : Callback<Resp<CompetationEventDetails>> {
            override fun onFailure(call: Call<Resp<CompetationEventDetails>>, e: Throwable) {
                view.showRequestFailed()
            }

            override fun onResponse(call: Call<Resp<CompetationEventDetails>>, response: Response<Resp<CompetationEventDetails>>) {
                // A non-2xx status or an empty body is reported as a failed request. The error
                // dialog is only shown when the server sent a body.
                if (!response.isSuccessful || response.body() == null) {
                    view.showRequestFailed()
                }else{
                    // Code 1 is the only success code checked. A body with code 1 but null data
                    // still goes to showErrorDialog.
                    if (response.body()?.code == 1 && response.body()?.data != null) {
                        view.showCompetitionDetails(response.body()!!.data!!)
                    } else {
                        // The body is known to be non-null in this branch, so the cast only widens
                        // the generic type for the view.
                        view.showErrorDialog(response.body() as Resp<*>)
                    }
                }
            }
        })
    }

    /**
     * type and root play no part in the request. They are passed unchanged to
     * showCompetitionAction so the view can act on them once the image path arrives.
     */
    override fun loadEventResult(id: Int, type: Int, root: View?) {
        api.getActivitiesService().getEventResult(id).enqueue(object : Callback<Resp<FinishCompetationImg>> {
            override fun onFailure(call: Call<Resp<FinishCompetationImg>>, e: Throwable) {
                view.showEventResultFailed()
            }

            override fun onResponse(call: Call<Resp<FinishCompetationImg>>, response: Response<Resp<FinishCompetationImg>>?) {
                // Here response is declared nullable and checked. A null response, a non-2xx
                // status or a missing body each end in showEventResultFailed and return early.
                if (response == null || !response.isSuccessful || response.body() == null) {
                    view.showEventResultFailed()
                    return
                }
                if (response.body()?.code == 1 && response.body()?.data != null) {
                    val imgPath = response.body()?.data!!.img
                    // With a null or empty img, the failure is shown instead of an action.
                    if (!TextUtils.isEmpty(imgPath)) {
                        view.showCompetitionAction(imgPath!!, type, root)
                    } else {
                        view.showEventResultFailed()
                    }
                } else {
                    // A reply that fails the code or data check goes to the error dialog, not to
                    // showEventResultFailed, so the server's own reply reaches the user.
                    view.showErrorDialog(response.body() as Resp<*>)
                }
            }
        })
    }


}
