/*
 * Drives a moment's detail actions: loading it, posting and deleting comments, liking and
 * unliking, reporting, and following or unfollowing. Every method enqueues one Retrofit call, and
 * its callback treats only a 2xx reply whose body has code 1 and non-null data as success. Success
 * goes to a method-specific view call with either the whole Resp or just its msg. Otherwise the
 * failure method gets the body or null: showMomentLoadFailed for loading, showRequestFailed for
 * other moment calls, showFollowFailed for follow calls. No state is kept beyond the view, so
 * overlapping calls report independently.
 */
package com.alrevo.run.mine.presenter

import com.google.gson.JsonObject
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.MomentContract
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.model.moment.Praises
import com.alrevo.run.model.moment.Replies
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MomentPresenter2(private var view: MomentContract.View2): MomentContract.Presenter{

    private val api = ServiceGenerator

    init {
        view.setPresenter(this)
    }

    /**
     * The whole Resp, not just data, goes to showMoment, so the view can read msg and code
     * alongside the moment.
     */
    override fun loadMoment(id: Int) {
        api.getMomentService().getDynamicDetail(id).enqueue(object : Callback<Resp<Moment>> {
            override fun onFailure(call: Call<Resp<Moment>>, e: Throwable) {
                view.showMomentLoadFailed(null)
            }

            override fun onResponse(call: Call<Resp<Moment>>, response: Response<Resp<Moment>>?) {
                // The conditions run left to right and stop at the first false one, so the !!
                // calls after body() != null never run on a missing body.
                if (response != null && response.isSuccessful && response.body() != null && response.body()!!.code == 1 && response.body()!!.data != null) {
                    view.showMoment(
                            response.body()!!
                    )
                    return
                }
                // response?.body() is null both for a null response and for an empty body, so
                // showMomentLoadFailed cannot tell those cases apart.
                view.showMomentLoadFailed(response?.body())
            }

        })
    }

    /**
     * toId is nullable and forwarded as is to replies. On success the view gets the whole
     * Resp<Replies>.
     */
    override fun postComment(id: Int, content: String, toId: String?) {
        api.getMomentService().replies(id, content, toId).enqueue(object : Callback<Resp<Replies>> {
            override fun onFailure(call: Call<Resp<Replies>>, e: Throwable) {
                // The view must accept null here, because failures and missing bodies both end up
                // in showRequestFailed.
                view.showRequestFailed(null)
            }

            override fun onResponse(call: Call<Resp<Replies>>, response: Response<Resp<Replies>>?) {
                if (response != null && response.isSuccessful && response.body() != null && response.body()!!.code == 1 && response.body()!!.data != null) {
                    view.showMomentReplies(
                            response.body()!!
                    )
                    return

                }
                view.showRequestFailed(response?.body())
            }

        })
    }

    override fun deleteComment(id: Int) {
        api.getMomentService().delComment(id).enqueue(object : Callback<Resp<Int>> {
            override fun onFailure(call: Call<Resp<Int>>, e: Throwable) {
                view.showRequestFailed(null)
            }

            override fun onResponse(call: Call<Resp<Int>>, response: Response<Resp<Int>>?) {
                // Only msg is shown, but data must still be non-null to reach this branch. A body
                // with code 1 and null data goes to showRequestFailed.
                if (response != null && response.isSuccessful && response.body() != null && response.body()!!.code == 1 && response.body()!!.data != null) {
                    view.showCommentDeleted(
                            response.body()!!.msg
                    )
                    return

                }
                view.showRequestFailed(response?.body())
            }

        })
    }

    override fun likeMoment(id: Int) {
        api.getMomentService().praises(id).enqueue(object : Callback<Resp<Praises>> {
            override fun onFailure(call: Call<Resp<Praises>>, e: Throwable) {
                view.showRequestFailed(null)
            }

            override fun onResponse(call: Call<Resp<Praises>>, response: Response<Resp<Praises>>?) {
                if (response != null && response.isSuccessful && response.body() != null && response.body()!!.code == 1 && response.body()!!.data != null) {
                    view.showMomentPraises(
                            response.body()!!
                    )
                    return

                }
                view.showRequestFailed(response?.body())
            }

        })
    }

    /**
     * This uses the same success method as likeMoment, and the callback carries no flag saying
     * which of the two requests produced the Praises it delivers.
     */
    override fun unlikeMoment(id: Int) {
        api.getMomentService().delPraises(id).enqueue(object : Callback<Resp<Praises>> {
            override fun onFailure(call: Call<Resp<Praises>>, e: Throwable) {
                view.showRequestFailed(null)
            }

            override fun onResponse(call: Call<Resp<Praises>>, response: Response<Resp<Praises>>?) {
                if (response != null && response.isSuccessful && response.body() != null && response.body()!!.code == 1 && response.body()!!.data != null) {
                    view.showMomentPraises(
                            response.body()!!
                    )
                    return

                }
                view.showRequestFailed(response?.body())
            }

        })
    }

    /**
     * type is sent along with the id to reportDynamic. On success only msg reaches the view, yet
     * the String data must still be non-null to get there.
     */
    override fun reportMoment(id: Int, type: Int) {
        api.getMomentService().reportDynamic(id, type).enqueue(object : Callback<Resp<String>> {
            override fun onFailure(call: Call<Resp<String>>, e: Throwable) {
                view.showRequestFailed(null)
            }

            override fun onResponse(call: Call<Resp<String>>, response: Response<Resp<String>>?) {
                if (response != null && response.isSuccessful && response.body() != null && response.body()!!.code == 1 && response.body()!!.data != null) {
                    view.showReportSent(
                            response.body()!!.msg
                    )
                    return

                }
                view.showRequestFailed(response?.body())
            }

        })
    }


    /**
     * Follow and unfollow share showFollowChanged on success and pass only msg. The JsonObject
     * data is checked for null but never read.
     */
    override fun followUser(id: Int) {
        api.getAttentionService().addAttention(id).enqueue(object : Callback<Resp<JsonObject>> {
            override fun onFailure(call: Call<Resp<JsonObject>>, e: Throwable) {
                view.showFollowFailed(null)
            }

            override fun onResponse(call: Call<Resp<JsonObject>>, response: Response<Resp<JsonObject>>?) {
                if (response != null && response.isSuccessful && response.body() != null && response.body()!!.code == 1 && response.body()!!.data != null) {
                    view.showFollowChanged(
                            response.body()!!.msg
                    )
                    return

                }
                // Unlike the calls above, the fallback here is showFollowFailed, which gets the
                // body or null.
                view.showFollowFailed(response?.body())
            }

        })
    }



    override fun unfollowUser(id: Int) {
        // This follows the same flow as followUser, but calls cancelAttent on the attention
        // service.
        api.getAttentionService().cancelAttent(id).enqueue(object : Callback<Resp<JsonObject>> {
            override fun onFailure(call: Call<Resp<JsonObject>>, e: Throwable) {
                view.showFollowFailed(null)
            }

            override fun onResponse(call: Call<Resp<JsonObject>>, response: Response<Resp<JsonObject>>?) {
                if (response != null && response.isSuccessful && response.body() != null && response.body()!!.code == 1 && response.body()!!.data != null) {
                    view.showFollowChanged(
                            response.body()!!.msg
                    )
                    return

                }
                view.showFollowFailed(response?.body())
            }

        })
    }


}
