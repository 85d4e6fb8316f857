/*
 * Sends profile edits and requests image upload keys, reporting each outcome to a view. The
 * presenter registers itself with the view on construction. updateProfile sends the given map and,
 * on code 1, echoes its extra arguments back through showProfileUpdated. requestImageKey passes
 * the whole response to showUploadImageResult when it carries code 1 and data. Every other
 * outcome, including a network failure, ends in showUploadError, with null when no body is
 * available.
 */
package com.alrevo.run.mine.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.MomentUploadContract
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.model.User
import com.alrevo.run.util.CommonUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfilePresenter constructor(view: MomentUploadContract.View2) : MomentUploadContract.Presenter {

        private var view: MomentUploadContract.View2? = view
        private val apiManager: ServiceGenerator

        init {
                apiManager = ServiceGenerator
                this.view!!.setPresenter(this)
        }

        /**
         * type, res and value are not sent to the server. They are passed back unchanged on
         * success so the view can tell which field was updated.
         */
        override fun updateProfile(key: Map<String, String>, type: Int, res: String, value: Int) {
                // The map is passed to the service as it is; this method neither checks nor adds
                // keys.
                apiManager.userService.updateProfile(key).enqueue(object : Callback<Resp<User>> {
                        override fun onResponse(call: Call<Resp<User>>?, response: Response<Resp<User>>?) {
                                if (response!!.isSuccessful && response.body() != null
                                        && response.body()!!.code == 1) {
                                        view?.showProfileUpdated(type, res, value)
                                } else {
                                        // For an HTTP error status Retrofit leaves body() null, so
                                        // the view gets null here, just as it does from onFailure.
                                        view?.showUploadError(response.body())
                                }
                        }

                        override fun onFailure(call: Call<Resp<User>>?, t: Throwable?) {
                                CommonUtils.logMessage("DataSetPresenter updateProfile onFailure t = $t")
                                view?.showUploadError(null)
                        }
                })
        }

        override fun requestImageKey(type: String, saveKey: String) {
                // The service may return no call; the safe call then skips the request entirely
                // and no view method is invoked.
                apiManager.momentService.GetImageUpload(type, saveKey)?.enqueue(object : Callback<Resp<Moment.UploadImageResult>> {
                        override fun onResponse(call: Call<Resp<Moment.UploadImageResult>>?, response: Response<Resp<Moment.UploadImageResult>>?) {
                                // As in the other handlers, the body is checked for null
                                // before its code is read.
                                if (response != null && response.isSuccessful) {
                                        // Both conditions must hold, so a code-1 body with null
                                        // data is treated as an error.
                                        if (response.body()?.code == 1 && response.body()?.data != null) {
                                                view?.showUploadImageResult(response.body()!!)
                                                return
                                        }
                                        view?.showUploadError(response.body())
                                } else {
                                        // Reached for a null or unsuccessful response, and in both
                                        // cases the argument is null.
                                        view?.showUploadError(response?.body())
                                }
                        }

                        override fun onFailure(call: Call<Resp<Moment.UploadImageResult>>?, t: Throwable?) {
                                CommonUtils.logMessage("DataSetPresenter requestImageKey onFailure t = $t")
                                view?.showUploadError(null)
                        }
                })
        }
}
