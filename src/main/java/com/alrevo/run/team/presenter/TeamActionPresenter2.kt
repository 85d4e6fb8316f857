/*
 * Publishes team actions and uploads team images through the shared ServiceGenerator, sending each
 * outcome to a nullable view that is registered in init. Both methods split results the same way.
 * Code 1 with data goes to a success callback, any other parsed body goes to showResponse, and
 * HTTP or network errors go to showApiError.
 */
package com.alrevo.run.team.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.team.contract.TeamMomentUploadContract
import com.alrevo.run.team.model.http.TeamActionUpload
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamActionPresenter2(view: TeamMomentUploadContract.View2) : TeamMomentUploadContract.Presenter {

    private val api : ServiceGenerator = ServiceGenerator
    /**
     * This is set once in init. Callbacks reach it through safe calls.
     */
    private var view: TeamMomentUploadContract.View2? = null

    init {
        this.view = view
        this.view?.setPresenter(this)
    }

    fun addTeamAction(teamActionUpload: TeamActionUpload) {
        // Code 1 with data calls showActionPublished. HTTP errors and network failures both end in
        // showApiError.
        api.getPhotoService().addTeamAction(teamActionUpload).enqueue(object : Callback<Resp<Resp.TeamNoticeID>>{
            override fun onFailure(call: Call<Resp<Resp.TeamNoticeID>>?, t: Throwable?) {
                view?.showApiError()
            }

            override fun onResponse(call: Call<Resp<Resp.TeamNoticeID>>?, response: Response<Resp<Resp.TeamNoticeID>>?) {
                if (response != null && response.isSuccessful) {
                    if (response.body()?.code == 1 && response.body()?.data != null) {
                        view?.showActionPublished()
                    } else {
                        // A success status with a null body calls nothing, so the view gets no
                        // callback at all.
                        response.body()?.let { view?.showResponse(it) }
                    }
                } else {
                    view?.showApiError()
                }
            }
        })
    }

    fun uploadTeamImage(path: String) {
        // If currentTimeMillis returns 1234, the key is android-1234.jpg. Two calls in the same
        // millisecond give the same key.
        val saveKey = "android-" + System.currentTimeMillis() + ".jpg"
        api.getMomentService().GetImageUpload("team", saveKey)!!.enqueue(object : Callback<Resp<Moment.UploadImageResult>>{
            override fun onFailure(call: Call<Resp<Moment.UploadImageResult>>?, t: Throwable?) {
                view?.showApiError()
            }

            override fun onResponse(call: Call<Resp<Moment.UploadImageResult>>?, response: Response<Resp<Moment.UploadImageResult>>?) {
                if (response != null && response.isSuccessful) {
                    if (response.body()?.code == 1 && response.body()?.data != null) {
                        // The path is not sent to the server. It is only handed back with the
                        // upload data so the view can pair the two.
                        view?.showUploadedImage(path, response.body()!!.data!!)
                    } else {
                        response.body()?.let { view?.showResponse(it) }
                    }
                } else {
                    view?.showApiError()
                }
            }
        })
    }

}
