/*
 * Loads follow and fan lists and adds or removes attention on a user through
 * ServiceGenerator.attentionService, then reports each outcome to the bound FansContract.FansView.
 * The constructor registers the presenter on the view, so the view gets its presenter before any
 * request runs. Every call is queued asynchronously with Retrofit, and its callbacks update the
 * view. List loads end in showFans or appendFans followed by finishLoading. Follow and unfollow
 * also report a boolean to the caller's ResultCallback. A body counts as a success only when its
 * code equals 1.
 */
package com.alrevo.run.message.factories

import com.google.gson.JsonObject
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.callback.ResultCallback
import com.alrevo.run.message.contract.FansContract
import com.alrevo.run.model.FansBean
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Response

class FollowPresenter(view: FansContract.FansView) : FansContract.FansPresenter {

    /**
     * Holds the ServiceGenerator object itself, and every request reaches attentionService through
     * it.
     */
    private val api = ServiceGenerator
    private var view: FansContract.FansView = view

    init {
        // Runs during construction, so the view can call back into this presenter as soon as it
        // exists.
        this.view.setPresenter(this)
    }

    /**
     * Passes page and pageSize unchanged to getFollowListV2. Success needs an HTTP success, a
     * non-null body, code 1 and non-null data. Another code or null data goes to showError with
     * the whole body, and an HTTP failure or empty body goes to showRequestFailed.
     */
    override fun loadFollows(page: Int, pageSize: Int) {
        api.attentionService
                .getFollowListV2(page,pageSize)
                .enqueue(object :retrofit2.Callback<Resp<OfficialEventList<FansBean>>> {
                    // Transport failures never reach showError. The view only gets showRequestFailed.
                    override fun onFailure(call: Call<Resp<OfficialEventList<FansBean>>>, t: Throwable) {
                        view?.showRequestFailed()
                    }

                    override fun onResponse(call: Call<Resp<OfficialEventList<FansBean>>>, response: Response<Resp<OfficialEventList<FansBean>>>) {
                        if (response.isSuccessful && response.body() != null){
                            if (response.body()?.code==1&&response.body()?.data!=null){
                                view?.showFans(response.body()!!.data!!.list)
                                // The flag passed is the inverse of isHasNextPage. For example, a
                                // last page (isHasNextPage false) calls finishLoading(true).
                                view.finishLoading(!response.body()!!.data!!.isHasNextPage)
                            }else{
                                view?.showError(response.body() as Resp<*>)
                            }
                        }else{
                            view?.showRequestFailed()
                        }
                    }

                })
    }

    /**
     * Follows the same path as loadFollows but calls getFansListV2. It hands the list to
     * appendFans instead of showFans.
     */
    override fun loadFans(page: Int, pageSize: Int) {
        api.attentionService
                .getFansListV2(page,pageSize)
                .enqueue(object :retrofit2.Callback<Resp<OfficialEventList<FansBean>>> {
                    override fun onFailure(call: Call<Resp<OfficialEventList<FansBean>>>, t: Throwable) {
                        view?.showRequestFailed()
                    }

                    override fun onResponse(call: Call<Resp<OfficialEventList<FansBean>>>, response: Response<Resp<OfficialEventList<FansBean>>>) {
                        if (response.isSuccessful&&response.body()!=null){
                            if (response.body()?.code==1&&response.body()?.data!=null){
                                view?.appendFans(response.body()!!.data!!.list)
                                // Uses the same inversion as loadFollows, so a response with
                                // isHasNextPage true calls finishLoading(false).
                                view.finishLoading(!response.body()!!.data!!.isHasNextPage)
                            }else{
                                view?.showError(response.body() as Resp<*>)
                            }
                        }else{
                            view?.showRequestFailed()
                        }
                    }

                })
    }

    /**
     * Calls addAttention(userId), and the callback gets one result per request. It is true only
     * for HTTP status 200 with body code 1. It is false for any other code, status or transport
     * failure.
     */
    override fun follow(userId: Int, onFollowCallBackListener: ResultCallback) {
        api.attentionService
                .addAttention(userId)
                .enqueue(object :retrofit2.Callback<Resp<JsonObject>>{
                    override fun onResponse(call: Call<Resp<JsonObject>>, response: Response<Resp<JsonObject>>) {
                        // isSuccessful accepts any 2xx status, but the extra check narrows it to
                        // exactly 200. For example, a 204 takes the else branch.
                        if (response.isSuccessful&&response.code()==200){
                            if (response.body()!!.code==1){
                                // Both inner branches pass the body to the view through showError
                                // before reporting the boolean.
                                view?.showError(response.body() as Resp<*>)
                                onFollowCallBackListener.onResult(true)
                            }else{
                                view?.showError(response.body() as Resp<*>)

                                onFollowCallBackListener.onResult(false)
                            }
                        }else{
                            // For non-2xx statuses Retrofit leaves body() null, so showError
                            // receives null on that path.
                            view?.showError(response.body())

                            onFollowCallBackListener.onResult(false)
                        }
                    }

                    override fun onFailure(call: Call<Resp<JsonObject>>, t: Throwable) {
                        view?.showRequestFailed()
                        onFollowCallBackListener.onResult(false)
                    }

                })
    }

    /**
     * Mirrors follow but calls cancelAttent(userId), using the same status-200 and code-1 rule for
     * a true result.
     */
    override fun unfollow(userId: Int, onFollowCallBackListener: ResultCallback) {
        api.attentionService
                .cancelAttent(userId)
                .enqueue(object : retrofit2.Callback<Resp<JsonObject>> {
                    override fun onFailure(call: Call<Resp<JsonObject>>, t: Throwable) {
                        // A transport failure shows the request-failed state and reports false, as
                        // in follow.
                        view?.showRequestFailed()
                        onFollowCallBackListener.onResult( false)
                    }

                    override fun onResponse(call: Call<Resp<JsonObject>>, response: Response<Resp<JsonObject>>) {
                        if (response.isSuccessful&&response.code()==200){
                            if (response.body()!!.code==1){
                                view?.showError(response.body() as Resp<*>)
                                onFollowCallBackListener.onResult(true)
                            }else{
                                view?.showError(response.body() as Resp<*>)
                                onFollowCallBackListener.onResult(false)
                            }
                        }else{
                            view?.showError(response.body())
                            onFollowCallBackListener.onResult(false)
                        }
                    }

                })
    }

}
