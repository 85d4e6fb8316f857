/*
 * Publishes a moment and requests image upload data through the moment service, reporting both
 * results to one dynamic view. The constructor registers the presenter with the view.
 * publishDynamic and requestImageKey each enqueue one independent asynchronous call and share no
 * state. Both send every failure to showDynamicError, so that view method cannot tell which of the
 * two requests failed.
 */
package com.alrevo.run.mine.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.DynamicContract
import com.alrevo.run.mine.model.http.DynamicEntity
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.util.CommonUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PublishDynamicPresenter(private val view: DynamicContract.View2) : DynamicContract.Presenter {

    private val apiManager: ServiceGenerator = ServiceGenerator

    init {
        view.setPresenter(this)
    }

    override fun publishDynamic(entity: DynamicEntity) {
        apiManager.momentService
                .publishDynamic(entity)
                .enqueue(object : Callback<Resp<Moment>> {
                    override fun onFailure(call: Call<Resp<Moment>>, t: Throwable) {
                        CommonUtils.logMessage("publish failure t = $t", "PublishDynamicPresenter")
                        view.showDynamicError(null)
                    }

                    override fun onResponse(call: Call<Resp<Moment>>, response: Response<Resp<Moment>>?) {
                        // Publishing succeeds only with a 2xx status, a body, code 1 and non-null
                        // data, so a body with code 1 but no data is still treated as an error.
                        if (response != null && response.isSuccessful && response.body() != null) {
                            if (response.body()!!.code == 1) {
                                if (response.body()!!.data != null) {
                                    view.showDynamic(response.body()!!)
                                    return
                                }
                            }
                        }
                        // response may be null here, so the safe call gives the view null in that
                        // case as well as for non-2xx statuses.
                        view.showDynamicError(response?.body())
                    }
                })
    }

    override fun requestImageKey(saveKey: String) {
        apiManager.momentService
                .GetImageUpload("moment", saveKey)
                .enqueue(object : Callback<Resp<Moment.UploadImageResult>> {
                    override fun onFailure(call: Call<Resp<Moment.UploadImageResult>>, t: Throwable) {
                        CommonUtils.logMessage("PublishDynamicPresenter requestImageKey onFailure t = $t")
                        view.showDynamicError(null)
                    }

                    override fun onResponse(call: Call<Resp<Moment.UploadImageResult>>, response: Response<Resp<Moment.UploadImageResult>>?) {
                        if (response != null) {
                            if (response.isSuccessful) {
                                if (response.body()?.code == 1) {
                                    // This uses the same acceptance rule as publishDynamic, code 1
                                    // with non-null data, and a null body fails the code check and
                                    // falls through to the error call.
                                    if ((response.body()?.data ?: null) != null) {
                                        view.showDynamicImageResult(response.body()!!)
                                        return
                                    }
                                }
                                view.showDynamicError(response.body())
                            } else {
                                view.showDynamicError(response.body())
                            }
                        } else {
                            view.showDynamicError(null)
                        }
                    }
                })
    }
}
