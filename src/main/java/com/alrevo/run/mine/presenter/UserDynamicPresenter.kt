/*
 * Drives a paged list of one user's moments for an OfficialEventsContract.View2. It fetches a page
 * and sends like, unlike and delete requests through the moment service, each with enqueue. A
 * reply counts as success only with a 2xx status, code 1 and non-null data. Every other outcome,
 * network failures included, goes to showOfficialError with the body or null. Only the page load
 * passes reply data to the view; the action calls report bare events.
 */
package com.alrevo.run.mine.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.OfficialEventsContract
import com.alrevo.run.model.Moment
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.moment.Praises
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserDynamicPresenter(
    view: OfficialEventsContract.View2
):OfficialEventsContract.Presenter {

    /**
     * The field is nullable and reached with safe calls in every callback. It is assigned in the
     * init block at the end of the class.
     */
    private var view: OfficialEventsContract.View2? = null
    private val api = ServiceGenerator

    /**
     * page, pageSize and userId go to getUserDynamic unchanged, with no range or zero check here.
     */
    override fun loadMoments(
        page: Int,
        pageSize: Int,
        userId: Int
    ) {
        api.getMomentService().getUserDynamic(page, pageSize, userId)
            .enqueue(object : Callback<Resp<OfficialEventList<Moment>>> {

                // The Throwable is dropped, so a network error and a non-2xx status, whose body()
                // is null, look the same to the view.
                override fun onFailure(call: Call<Resp<OfficialEventList<Moment>>>, t: Throwable) {
                    view?.showOfficialError(null)
                }

                override fun onResponse(
                    call: Call<Resp<OfficialEventList<Moment>>>,
                    response: Response<Resp<OfficialEventList<Moment>>>
                ) {

                    // For example, a 200 reply with code 1 but data null is treated as an error,
                    // and its body goes to showOfficialError.
                    if (response.isSuccessful && response.body()?.code == 1 && response.body()?.data != null) {
                        view?.showOfficialEvents(response.body()!!)
                    } else {
                        view?.showOfficialError(response.body())
                    }
                }

            })
    }

    override fun likeMoment(eventId: Int) {
        api.getMomentService().praises(eventId)
            .enqueue(object : Callback<Resp<Praises>> {

                override fun onFailure(call: Call<Resp<Praises>>, t: Throwable) {
                    view?.showOfficialError(null)
                }

                override fun onResponse(
                    call: Call<Resp<Praises>>,
                    response: Response<Resp<Praises>>
                ) {

                    // The Praises data is only checked for null. On success the view is told only
                    // to showLikeChanged, and nothing from the reply is passed on.
                    if (response.isSuccessful && response.body()?.code == 1 && response.body()?.data != null) {

                        view?.showLikeChanged()
                    } else {
                        view?.showOfficialError(response.body())
                    }


                }
            })
    }

    /**
     * showLikeChanged takes no argument, so after an unlike the view gets the same call as after a
     * like and cannot learn the new state from it.
     */
    override fun unlikeMoment(eventId: Int) {
        api.getMomentService().delPraises(eventId)
            .enqueue(object : Callback<Resp<Praises>> {

                override fun onFailure(call: Call<Resp<Praises>>, t: Throwable) {
                    view?.showOfficialError(null)
                }

                override fun onResponse(
                    call: Call<Resp<Praises>>,
                    response: Response<Resp<Praises>>
                ) {

                    if (response.isSuccessful && response.body()?.code == 1 && response.body()?.data != null) {

                        view?.showLikeChanged()
                    } else {
                        view?.showOfficialError(response.body())
                    }


                }
            })
    }

    override fun deleteMoment(eventId: Int) {
        api.getMomentService().deleteMoment(eventId)
            .enqueue(object : Callback<Resp<Moment.DeleleteResult>> {

                // A failed delete shares showOfficialError with the page load and the like
                // actions.
                override fun onFailure(call: Call<Resp<Moment.DeleleteResult>>, t: Throwable) {
                    view?.showOfficialError(null)
                }

                override fun onResponse(
                    call: Call<Resp<Moment.DeleleteResult>>,
                    response: Response<Resp<Moment.DeleleteResult>>
                ) {

                    // A successful reply ends in showMomentDeleted, the only path in this class
                    // that calls it.
                    if (response.isSuccessful && response.body()?.code == 1 && response.body()?.data != null) {

                        view?.showMomentDeleted()
                    } else {
                        view?.showOfficialError(response.body())
                    }


                }
            })
    }

    /**
     * This block sits after the view field's null initializer, since Kotlin runs initializers and
     * init blocks top to bottom. setPresenter hands this presenter to the view during
     * construction.
     */
    init {
        this.view = view
        this.view!!.setPresenter(this)
    }
}
