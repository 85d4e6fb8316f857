/*
 * Drives the friends feed: each method enqueues one request through ServiceGenerator, and its
 * callback turns the result into a single call on the view. The constructor stores the view and
 * then registers this presenter with it. A response counts as success only with an HTTP success, a
 * body, code 1 and non-null data. Every other response, and every network failure, ends in
 * showError, which gets null when there is no body. The feed result passes the whole Resp to
 * showEvents, not only its data.
 */
package com.alrevo.run.find.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.find.contract.OfficialEventContract
import com.alrevo.run.model.Moment
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.moment.Praises
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FriendsPresenter : OfficialEventContract.OfficialEventPresenter {

    /**
     * Starts as null but is set in the constructor before setPresenter runs, so callbacks find it
     * set.
     */
    private var view: OfficialEventContract.OfficialEventView? = null
    private val api: ServiceGenerator

    constructor(view: OfficialEventContract.OfficialEventView) {
        this.api = ServiceGenerator
        this.view = view
        view.setPresenter(this@FriendsPresenter)
    }

    /**
     * 加载朋友动态
     */
    override fun loadFriendsDynamics(indexPage: Int, pageSize: Int, dynLTime: Int) {
        // indexPage, pageSize and dynLTime go to getFriendsDynamic unchanged.
        api.getMomentService().getFriendsDynamic(indexPage, pageSize, dynLTime).enqueue(object : Callback<Resp<OfficialEventList<Moment>>> {
            override fun onResponse(call: Call<Resp<OfficialEventList<Moment>>>, response: Response<Resp<OfficialEventList<Moment>>>?) {
                if (response == null ||( !response.isSuccessful || response.body() == null)) {
                    // When response is null, response?.body() gives null, the same value that
                    // onFailure passes.
                    view?.showError(response?.body())
                    return
                }
                if (response.body()!!.code == 1 && response.body()!!.data != null) {
                    // The whole Resp goes to showEvents, so the view reads data from it itself.
                    view?.showEvents(response.body()!!)
                    return
                }
                view?.showError(response.body())
            }

            override fun onFailure(call: Call<Resp<OfficialEventList<Moment>>>, t: Throwable) {
                view?.showError(null)
            }
        })
    }

    /**
     * 点赞
     */
    override fun praise(id: Int) {
        // The id goes straight to praises. The outcomes are handled as in
        // DiscoveryPresenter.praise.
        api.getMomentService().praises(id).enqueue(object : Callback<Resp<Praises>> {
            override fun onResponse(call: Call<Resp<Praises>>, response: Response<Resp<Praises>>?) {
                if (response == null ||( !response.isSuccessful || response.body() == null)) {
                    view?.showError(response?.body())
                    return
                }
                if (response.body()!!.code == 1 && response.body()!!.data != null) {
                    // A successful praise is reported through onPraiseChanged. Every other outcome
                    // ends in showError.
                    view?.onPraiseChanged()
                    return
                }
                view?.showError(response.body())
            }

            override fun onFailure(call: Call<Resp<Praises>>, t: Throwable) {
                view?.showError(null)
            }
        })
    }

    /**
     * 取消点赞
     */
    override fun unpraise(id: Int) {
        // This works like praise but calls delPraises. Success also ends in onPraiseChanged.
        api.getMomentService().delPraises(id).enqueue(object : Callback<Resp<Praises>> {
            override fun onResponse(call: Call<Resp<Praises>>, response: Response<Resp<Praises>>?) {
                if (response == null ||( !response.isSuccessful || response.body() == null)) {
                    view?.showError(response?.body())
                    return
                }
                if (response.body()!!.code == 1 && response.body()!!.data != null) {
                    view?.onPraiseChanged()
                    return
                }
                view?.showError(response.body())
            }

            override fun onFailure(call: Call<Resp<Praises>>, t: Throwable) {
                view?.showError(null)
            }
        })
    }

    /**
     * 举报动态
     */
    override fun reportDynamic(momentId: Int, type: Int) {
        api.getMomentService().reportDynamic(momentId, type).enqueue(object : Callback<Resp<String>> {
            override fun onResponse(call: Call<Resp<String>>?, response: Response<Resp<String>>?) {
                if (response == null ||( !response.isSuccessful || response.body() == null)) {
                    view?.showError(response?.body())
                    return
                }
                if (response.body()!!.code == 1 && response.body()!!.data != null) {
                    // The server's msg is shown on success. data is checked for non-null but is
                    // not used.
                    view?.showMessage(response.body()!!.msg)
                    return
                }
                view?.showError(response.body())
            }

            // A network failure gives showError null, the same as a missing response.
            override fun onFailure(call: Call<Resp<String>>?, t: Throwable) {
                view?.showError(null)
            }

        })
    }
}
