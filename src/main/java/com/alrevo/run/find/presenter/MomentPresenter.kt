/*
 * Drives a gambit screen with one asynchronous Retrofit call per action. It loads the gambit
 * detail through activitiesService, and it pages the gambit's moments and runs the praise,
 * unpraise, report and delete actions through momentService. Each outcome is pushed to the single
 * view registered with setPresenter at construction. The methods share no state beyond view and
 * api, so no call order is required, and several requests can be in flight at once; each reply
 * only calls back into the view.
 */
package com.alrevo.run.find.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.find.contract.GambitContract
import com.alrevo.run.find.model.bean.ActionBean
import com.alrevo.run.model.Moment
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.moment.Praises
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MomentPresenter(view: GambitContract.GambitView)
    : GambitContract.GambitPresenter {
    /**
     * Nullable, so every call is written as view?.; nothing in this class reassigns it after
     * construction.
     */
    private var view: GambitContract.GambitView? = view
    private val api = ServiceGenerator
    init {
        this.view?.setPresenter(this)
    }

    /**
     * Has three outcomes. A 2xx reply with code 1 and non-null data hands the whole Resp to
     * showGambit. A 2xx reply whose body has both code and tips equal to 1006 goes to
     * showGambitDeleted. Anything else goes to showError with the body, and that body is null for
     * non-2xx replies.
     */
    override fun loadGambitDetail(id: Int) {
        api.activitiesService.getGambitDetail(id)
                .enqueue(object : Callback<Resp<ActionBean.Gambit>> {
                    // Unlike the other callbacks in this class, these parameter types are
                    // non-null, so response is used without null checks.
                    override fun onResponse(call: Call<Resp<ActionBean.Gambit>>,
                                            response: Response<Resp<ActionBean.Gambit>>) {
                        if (response.isSuccessful && response.body() != null
                                && response.body()!!.code == 1
                                && response.body()!!.data != null) {
                            view?.showGambit(resp = response.body()!!)
                        } else if (response.isSuccessful && response.body() != null
                                && response.body()!!.code ==1006 && response.body()!!.tips ==1006){
                            // code and tips both 1006: show the deleted page instead of an error
                            view?.showGambitDeleted()
                        } else {
                            view?.showError(error = response.body())
                        }
                    }

                    // Network or parse failures land here without a body, so showError gets null.
                    override fun onFailure(call: Call<Resp<ActionBean.Gambit>>, t: Throwable) {
                        view?.showError(null)
                    }
                })
    }

    /**
     * All four arguments go to getGambitDynamic unchanged. Success uses the same four checks as
     * loadGambitDetail and hands the whole Resp to showEvents.
     */
    override fun loadGambitMoments(page: Int, pageSize: Int, gambitId: Int, sortType: Int) {
        api.momentService.getGambitDynamic(page, pageSize, gambitId, sortType)
                    .enqueue(object : Callback<Resp<OfficialEventList<Moment>>> {
                        override fun onResponse(call: Call<Resp<OfficialEventList<Moment>>>?, response: Response<Resp<OfficialEventList<Moment>>>?) {
                            if (response != null && response.isSuccessful && response.body() != null
                                    && response.body()!!.code == 1 && response.body()!!.data != null) {
                                view?.showEvents(resp = response.body()!!)
                            } else if (response?.body() == null){
                                view?.showError(null)
                            } else {
                                // Reached only when a body exists but failed the success test, for
                                // example a 2xx reply whose code is not 1, or whose code is 1 with
                                // null data.
                                view?.showError(error = response?.body() as Resp<Any>)
                            }
                        }

                        override fun onFailure(call: Call<Resp<OfficialEventList<Moment>>>?, t: Throwable?) {
                            view?.showError(null)
                        }
                    })
    }

    /**
     * Success also needs non-null data, so a code-1 reply with empty data is reported through
     * showError instead of onPraiseChanged.
     */
    override fun praise(id: Int) {
        api.momentService.praises(id = id)
                .enqueue(object : Callback<Resp<Praises>> {
                    override fun onResponse(call: Call<Resp<Praises>>?,
                                            response: Response<Resp<Praises>>?) {
                        if (response != null && response.isSuccessful && response.body() != null
                                && response.body()!!.code == 1 && response.body()!!.data != null) {
                            // A successful praise only triggers onPraiseChanged. The Praises data
                            // is not handed to the view.
                            view?.onPraiseChanged()
                        } else {
                            view?.showError(response?.body())
                        }
                    }
                    override fun onFailure(call: Call<Resp<Praises>>?, t: Throwable?) {
                        view?.showError(null)
                    }
                })
    }
    /**
     * The success and error handling mirror praise exactly. Both end in a call to onPraiseChanged
     * with no arguments, so the view cannot tell from that call alone which request finished.
     */
    override fun unpraise(id: Int) {
        api.momentService.delPraises(id)
                .enqueue(object : Callback<Resp<Praises>> {
                    override fun onResponse(call: Call<Resp<Praises>>?,
                                            response: Response<Resp<Praises>>?) {
                        if (response != null && response.isSuccessful && response.body() != null
                                && response.body()!!.code == 1 && response.body()!!.data != null) {
                            // Same rule as praise, but for delPraises keyed by dynamicId.
                            view?.onPraiseChanged()
                        } else {
                            view?.showError(response?.body())
                        }
                    }
                    override fun onFailure(call: Call<Resp<Praises>>?, t: Throwable?) {
                        view?.showError(null)
                    }
                })
    }

    /**
     * reason is passed through as given. On success the view shows the body's msg text, not its
     * data, although data must still be non-null to reach that branch.
     */
    override fun reportDynamic(id: Int, reason: Int) {
        api.momentService.reportDynamic(id, reason)
                .enqueue(object : Callback<Resp<String>> {
                    override fun onResponse(call: Call<Resp<String>>?,
                                            response: Response<Resp<String>>?) {
                        if (response != null && response.isSuccessful && response.body() != null
                                && response.body()!!.code == 1 && response.body()!!.data != null) {
                            view?.showMessage(message = response.body()!!.msg)
                        } else {
                            view?.showError(error = response?.body())
                        }
                    }
                    override fun onFailure(call: Call<Resp<String>>?, t: Throwable?) {
                        view?.showError(null)
                    }
                })
    }

    /**
     * onMomentDeleted receives no id, so if several deletes are in flight, the view cannot tell
     * their completions apart.
     */
    override fun deleteMoment(id: Int) {
        api.momentService.deleteMoment(id = id)
                .enqueue(object : Callback<Resp<Moment.DeleleteResult>>{
                    override fun onResponse(call: Call<Resp<Moment.DeleleteResult>>?,
                                            response: Response<Resp<Moment.DeleleteResult>>?) {
                        if (response != null && response.isSuccessful && response.body() != null
                                && response.body()!!.code == 1 && response.body()!!.data != null) {
                            // A successful delete calls onMomentDeleted. The DeleleteResult is not
                            // passed on.
                            view?.onMomentDeleted()
                        } else {
                            view?.showError(error = response?.body())
                        }
                    }
                    override fun onFailure(call: Call<Resp<Moment.DeleleteResult>>?, t: Throwable?) {
                        view?.showError(null)
                    }
                })
    }


}
