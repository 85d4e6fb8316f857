/*
 * Handles the network work behind a user-profile screen. Each presenter method starts one
 * asynchronous Retrofit call through ServiceGenerator, and when the reply arrives it hands the
 * outcome to the bound view. Every handler except updateProfile's counts a reply as good only if
 * the HTTP exchange succeeded, the Resp code is 1 and data is present. Anything else reaches a
 * failure method on the view with the body, which may be null, and a transport failure passes
 * null. The presenter keeps no state beyond the view and the service holder, so calls can be made
 * in any order and overlapping replies are delivered independently.
 */
package com.alrevo.run.mine.presenter

import com.google.gson.JsonObject
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.UserInfoContract
import com.alrevo.run.mine.model.http.UserInfoEntity
import com.alrevo.run.model.Moment
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.User
import com.alrevo.run.model.moment.Praises
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * It is built with its view and registers itself with that view during construction, so it needs
 * no further setup before its load methods are called.
 */
class MinePresenter(
        view: UserInfoContract.View2)
    : UserInfoContract.Presenter  {

    private var view = view
    /**
     * This holds the ServiceGenerator object itself rather than an instance, so every method gets
     * its service from the same shared holder.
     */
    private var api = ServiceGenerator

    init {
        // Passing this from init gives the view a presenter whose fields are already set, because
        // view and api are declared above the init block and are initialised first.
        this.view.setPresenter(this)
    }
    /**
     * Sends the uid and the coordinates to userInfo. On success the whole Resp, not just its data,
     * goes to showUserInfo.
     */
    override fun loadUserInfo(uid: Int, latitude: Double, longitude: Double) {
            api.getUserService()
                .userInfo(uid, latitude, longitude)
                .enqueue(object : Callback<Resp<UserInfoEntity>> {
                    override fun onResponse(call: Call<Resp<UserInfoEntity>>, response: Response<Resp<UserInfoEntity>>?) {
                        // For example, an HTTP 200 whose body has code 1 but null data fails this
                        // test and is reported through showUserInfoLoadFailed with that body. An
                        // HTTP error reply has a null body, so the view gets null there too.
                        if (response!=null && response.isSuccessful && response.body()?.code == 1 && response.body()?.data != null) {
                            view?.showUserInfo(response.body()!!)
                        } else
                            view?.showUserInfoLoadFailed(response?.body())
                    }
                    // Network and conversion errors end here with no body, so from the argument
                    // alone the view cannot tell them apart from an HTTP error reply.
                    override fun onFailure(call: Call<Resp<UserInfoEntity>>, t: Throwable) {
                        view?.showUserInfoLoadFailed(null)
                    }
                })
    }

    /**
     * Requests one page of the uid's moments, and page and pageSize are passed through unchecked.
     * A good reply goes whole to showOfficialEvents, while failures share showError with the like,
     * delete and report calls.
     */
    override fun loadMoments(page: Int, pageSize: Int, uid: Int) {
            api.getMomentService()
                .getUserDynamic(page, pageSize, uid)
                .enqueue(object : Callback<Resp<OfficialEventList<Moment>>> {
                    override fun onResponse(call: Call<Resp<OfficialEventList<Moment>>>, response: Response<Resp<OfficialEventList<Moment>>>?) {
                        // The success rule matches loadUserInfo: a body with code 0 still goes to
                        // showError even when its data is filled in.
                        if (response!=null && response.isSuccessful && response.body()?.code == 1 && response.body()?.data != null) {
                            view?.showOfficialEvents(response.body()!!)
                        } else
                            view?.showError(response?.body())
                    }

                    override fun onFailure(call: Call<Resp<OfficialEventList<Moment>>>, t: Throwable) {
                        view?.showError(null)
                    }
                })
    }
    /**
     * Sends addAttention for userId. The JsonObject data must be present for success, but only the
     * Resp msg reaches showFollowChanged.
     */
    override fun followUser(userId: Int) {
            api.getAttentionService()
                .addAttention(userId)
                .enqueue(object : Callback<Resp<JsonObject>> {
                    override fun onResponse(call: Call<Resp<JsonObject>>, response: Response<Resp<JsonObject>>?) {
                        if (response!=null && response.isSuccessful && response.body()?.code == 1 && response.body()?.data != null) {
                            view?.showFollowChanged(response.body()!!.msg)
                        } else
                            view?.showFollowFailed(response?.body())
                    }

                    override fun onFailure(call: Call<Resp<JsonObject>>, t: Throwable) {
                        view?.showFollowFailed(null)
                    }

                })
    }

    /**
     * Same rules as the call above: success forwards msg only, and a rejection or failure goes to
     * showFollowFailed.
     */
    override fun unfollowUser(userId: Int) {
            api.getAttentionService()
                .cancelAttent(userId)
                .enqueue(object : Callback<Resp<JsonObject>> {
                    override fun onResponse(call: Call<Resp<JsonObject>>, response: Response<Resp<JsonObject>>?) {
                        if (response!=null && response.isSuccessful && response.body()?.code == 1 && response.body()?.data != null) {
                            view?.showFollowChanged(response.body()!!.msg)
                        } else
                            view?.showFollowFailed(response?.body())
                    }

                    override fun onFailure(call: Call<Resp<JsonObject>>, t: Throwable) {
                        view.showFollowFailed(null)
                    }

                })
    }

    /**
     * On success the Praises payload is checked but not passed on. The view is told only through
     * showLikeChanged.
     */
    override fun likeMoment(id: Int) {
            api.getMomentService()
                .praises(id)
                .enqueue(object : Callback<Resp<Praises>> {
                    override fun onResponse(call: Call<Resp<Praises>>, response: Response<Resp<Praises>>?) {
                        if (response!=null && response.isSuccessful && response.body()?.code == 1 && response.body()?.data != null) {
                            view?.showLikeChanged()
                        } else
                            view?.showError(response?.body())
                    }

                    override fun onFailure(call: Call<Resp<Praises>>, t: Throwable) {
                        view?.showError(null)
                    }
                })
    }
    /**
     * This mirrors likeMoment but calls delPraises. Success also lands on showLikeChanged, so that
     * callback alone does not say whether a like was added or removed.
     */
    override fun unlikeMoment(id: Int) {
            api.getMomentService()
                .delPraises(id)
                .enqueue(object : Callback<Resp<Praises>> {
                    override fun onResponse(call: Call<Resp<Praises>>?, response: Response<Resp<Praises>>?) {
                        if (response!=null && response.isSuccessful && response.body()?.code == 1 && response.body()?.data != null) {
                            view?.showLikeChanged()
                        } else
                            view?.showError(response?.body())
                    }

                    override fun onFailure(call: Call<Resp<Praises>>?, t: Throwable?) {
                        view?.showError(null)
                    }

                })
    }

    /**
     * starId is sent to deleteMoment. A successful delete reaches the view only as
     * showMomentDeleted, with no result data.
     */
    override fun deleteMoment(starId: Int) {
            api.getMomentService()
                .deleteMoment(starId)
                .enqueue(object : Callback<Resp<Moment.DeleleteResult>> {
                    override fun onResponse(call: Call<Resp<Moment.DeleleteResult>>, response: Response<Resp<Moment.DeleleteResult>>?) {
                        if (response!=null && response.isSuccessful && response.body()?.code == 1 && response.body()?.data != null) {
                            view?.showMomentDeleted()
                        } else
                            view?.showError(response?.body())
                    }

                    override fun onFailure(call: Call<Resp<Moment.DeleleteResult>>, t: Throwable) {
                        view?.showError(null)
                    }

                })
    }

    /**
     * The String data must be non-null for success, but only msg is forwarded to showReportSent.
     */
    override fun reportMoment(dynamicId: Int, reportType: Int) {
            api.getMomentService()
                .reportDynamic(dynamicId, reportType)
                .enqueue(object : Callback<Resp<String>> {
                    override fun onResponse(call: Call<Resp<String>>, response: Response<Resp<String>>?) {
                        if (response!=null && response.isSuccessful && response.body()?.code == 1 && response.body()?.data != null) {
                            view?.showReportSent(response.body()!!.msg)
                        } else
                        view?.showError(response?.body())
                    }

                    override fun onFailure(call: Call<Resp<String>>, t: Throwable) {
                        view?.showError(null)
                    }
                })
    }

    /**
     * The success rule here is looser than elsewhere: code 1 alone is enough, so a reply with null
     * data still reaches showProfileUpdated.
     */
    override fun updateProfile(key: Map<String, String>) {
        api.getUserService().updateProfile(key)
                .enqueue(object : Callback<Resp<User>> {
                    // Here response is declared non-null, unlike in the other handlers, so no null
                    // check comes before isSuccessful.
                    override fun onResponse(call: Call<Resp<User>>, response: Response<Resp<User>>) {
                        if (response.isSuccessful && response.body()?.code == 1 ) {
                            view?.showProfileUpdated()
                        } else
                            view?.showError(response.body())
                    }

                    override fun onFailure(call: Call<Resp<User>>, t: Throwable) {
                        view?.showError(null)
                    }

                })
    }
}
