/*
 * Sends moment requests through the moment service with enqueue and maps each reply onto a
 * MomentDetailContract.View2 call. Every handler uses the same test: a 2xx status, code 1 and
 * non-null data count as success. Anything else, including a network failure, goes to an error
 * callback with the body or null. Loading a detail has its own error method, while replies, likes,
 * unlikes and deletes all share showRequestFailed. The view reference is the only state; it is set
 * once in init, which also registers this presenter with the view.
 */
package com.alrevo.run.mine.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.MomentDetailContract
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.model.moment.Praises
import com.alrevo.run.model.moment.Replies
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MomentPresenter(
    view: MomentDetailContract.View2
) : MomentDetailContract.Presenter {

    private var view: MomentDetailContract.View2? = null
    private var api = ServiceGenerator

    /**
     * Kotlin runs property initializers and init blocks in order, so this comes after the field's
     * null default and leaves the view set. The !! cannot fail here because the constructor
     * argument is non-null.
     */
    init {
        this.view = view
        this.view!!.setPresenter(this)
    }

    /**
     * momentId is passed to getDynamicDetail unchanged, and on success the whole Resp, not just
     * its data, reaches the view.
     */
    override fun loadMomentDetail(momentId: Int) {
        api.getMomentService().getDynamicDetail(momentId)
            .enqueue(object : Callback<Resp<Moment>> {
            // The Throwable is neither logged nor passed on. A network failure and a non-2xx
            // status both reach the view as null, so the view cannot tell them apart.
            override fun onFailure(call: Call<Resp<Moment>>, t: Throwable) {
                view?.showMomentDetailLoadFailed(null)
            }

            override fun onResponse(
                call: Call<Resp<Moment>>,
                response: Response<Resp<Moment>>
            ) {
                // Success needs a 2xx status, code 1 and non-null data. A code-1 reply without
                // data goes to showMomentDetailLoadFailed. The !! holds because code == 1 already
                // proved body() non-null.
                if (response.isSuccessful && response.body()?.code == 1 && response.body()?.data != null) {
                    view?.showMomentDetail(response.body()!!)
                } else {
                    view?.showMomentDetailLoadFailed(response.body())
                }

            }

        })
    }

    /**
     * replyId is nullable and passed through as is, and content goes out without any empty or
     * length check.
     */
    override fun postMomentReply(momentId: Int, content: String, replyId: String?) {
        api.getMomentService().replies(momentId, content, replyId)
            .enqueue(object : Callback<Resp<Replies>> {

                override fun onFailure(call: Call<Resp<Replies>>, t: Throwable) {
                    view?.showRequestFailed(null)
                }

                override fun onResponse(
                    call: Call<Resp<Replies>>,
                    response: Response<Resp<Replies>>
                ) {
                    // For non-2xx replies body() is null, so showRequestFailed can get null on
                    // this path as well as from onFailure.
                    if (response.isSuccessful && response.body()?.code == 1 && response.body()?.data != null) {
                        view?.showMomentReplyList(response.body()!!)
                    } else {
                        view?.showRequestFailed(response.body())
                    }

                }

            })
    }

    /**
     * The id is sent to delComment. The reply's Int data must be non-null to count as success, yet
     * only msg reaches showCommentDeleted. For example, code 1 with data null goes to
     * showRequestFailed even though the server reported code 1.
     */
    override fun deleteComment(momentId: Int) {
        api.getMomentService().delComment(momentId)
            .enqueue(object : Callback<Resp<Int>> {

                override fun onFailure(call: Call<Resp<Int>>, t: Throwable) {
                    view?.showRequestFailed(null)
                }

                override fun onResponse(call: Call<Resp<Int>>, response: Response<Resp<Int>>) {
                    if (response.isSuccessful && response.body()?.code == 1 && response.body()?.data != null) {
                        view?.showCommentDeleted(response.body()!!.msg)
                    } else {
                        view?.showRequestFailed(response.body())
                    }

                }

            })
    }

    override fun likeMoment(momentId: Int) {
        api.getMomentService().praises(momentId)
            .enqueue(object : Callback<Resp<Praises>> {

                override fun onFailure(call: Call<Resp<Praises>>, t: Throwable) {
                    view?.showRequestFailed(null)
                }

                override fun onResponse(
                    call: Call<Resp<Praises>>,
                    response: Response<Resp<Praises>>
                ) {
                    // The Praises payload goes to showMomentPraiseList; unlikeMoment sends
                    // its result through the same view call.
                    if (response.isSuccessful && response.body()?.code == 1 && response.body()?.data != null) {
                        view?.showMomentPraiseList(response.body()!!)
                    } else {
                        view?.showRequestFailed(response.body())
                    }

                }

            })
    }

    /**
     * delPraises returns the same Praises type as praises, and both paths call
     * showMomentPraiseList, so the view gets no sign of which request produced the list.
     */
    override fun unlikeMoment(momentId: Int) {
        api.getMomentService().delPraises(momentId)
            .enqueue(object : Callback<Resp<Praises>> {

                override fun onFailure(call: Call<Resp<Praises>>, t: Throwable) {
                    view?.showRequestFailed(null)
                }

                override fun onResponse(
                    call: Call<Resp<Praises>>,
                    response: Response<Resp<Praises>>
                ) {
                    if (response.isSuccessful && response.body()?.code == 1 && response.body()?.data != null) {
                        view?.showMomentPraiseList(response.body()!!)
                    } else {
                        view?.showRequestFailed(response.body())
                    }

                }

            })
    }

    /**
     * This follows the same pattern as the other actions. A failed delete reaches
     * showRequestFailed, the error method shared with replies, likes and comment deletes.
     */
    override fun deleteMoment(momentId: Int) {
        api.getMomentService().deleteMoment(momentId)
            .enqueue(object : Callback<Resp<Moment.DeleleteResult>> {

                override fun onFailure(call: Call<Resp<Moment.DeleleteResult>>, t: Throwable) {
                    view?.showRequestFailed(null)
                }

                override fun onResponse(
                    call: Call<Resp<Moment.DeleleteResult>>,
                    response: Response<Resp<Moment.DeleleteResult>>
                ) {
                    // On success only msg is passed, through showMomentDeleted. The
                    // DeleleteResult data is checked for null but not otherwise used.
                    if (response.isSuccessful && response.body()?.code == 1 && response.body()?.data != null) {
                        view?.showMomentDeleted(response.body()!!.msg)
                    } else {
                        view?.showRequestFailed(response.body())
                    }

                }

            })
    }
}
