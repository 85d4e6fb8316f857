/*
 * Handles paged listing of team photos, fetching an upload token and registering uploaded photos,
 * with every outcome reported to a TeamPhotoPresenter. The token callback returns the caller's
 * local path together with the token result. addPhotos posts a list of TeamPhotoUpLoad entries,
 * and on success its callback calls reloadPhotos rather than passing data on. In all three
 * callbacks a service error, meaning code other than 1 or null data, hands the body to showError.
 * Failures use separate methods: showPhotosLoadFailed for listing and showUploadFailed for the
 * token and add steps.
 */
package com.alrevo.run.team.model.remote

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.Moment
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.TeamPhotoDownload
import com.alrevo.run.model.TeamPhotoUpLoad
import com.alrevo.run.team.presenter.TeamPhotoPresenter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object TeamPhotoModel {

    private val api = ServiceGenerator

    fun loadPhotos(teamPhotoPresenter: TeamPhotoPresenter, teamId: Int, page: Int, pageSize: Int) {
        api.getPhotoService().getPhotoList(teamId, page, pageSize).enqueue(TeamPhotoListCallback(teamPhotoPresenter))
    }

    fun requestUploadToken(teamPhotoPresenter: TeamPhotoPresenter, path: String) {
        // The name comes from the clock in milliseconds, so a time of 12345 gives
        // android-12345.jpg, and two requests in the same millisecond get the same name.
        val fileName = "android-" + System.currentTimeMillis() + ".jpg"
        api.getMomentService()
                .GetImageUpload("team", fileName)!!
                .enqueue(TeamPhotoUploadTokenCallback(teamPhotoPresenter, path))
    }

    /**
     * All entries go in one addPhoto call, so one reply covers the whole batch.
     */
    fun addPhotos(teamPhotoPresenter: TeamPhotoPresenter, body: ArrayList<TeamPhotoUpLoad>) {
        api.getPhotoService().addPhoto(body).enqueue(TeamPhotoUploadCallback(teamPhotoPresenter))
    }

    /**
     * A list needs code 1 and non-null data to be shown. A non-2xx reply, a missing body or a
     * failure goes to showPhotosLoadFailed rather than showError.
     */
    class TeamPhotoListCallback internal constructor(private val teamPhotoPresenter: TeamPhotoPresenter) : Callback<Resp<OfficialEventList<TeamPhotoDownload>>> {
        override fun onResponse(call: Call<Resp<OfficialEventList<TeamPhotoDownload>>>?, response: Response<Resp<OfficialEventList<TeamPhotoDownload>>>?) {
            val result = response?.body()
            if (response!=null&&response.isSuccessful&&result!=null) {
                if (result.code == 1 && result.data != null) {
                    // The list is passed whole, Resp wrapper included, rather than only its data.
                    teamPhotoPresenter.showDownloadedPhotos(response.body()!!)
                } else {
                    // This is the same showError that the token and add callbacks use for service
                    // errors.
                    teamPhotoPresenter.showError(result)
                }

            } else {
                teamPhotoPresenter.showPhotosLoadFailed()
            }
        }

        override fun onFailure(call: Call<Resp<OfficialEventList<TeamPhotoDownload>>>?, t: Throwable?) {
            teamPhotoPresenter.showPhotosLoadFailed()
        }
    }

    class TeamPhotoUploadTokenCallback internal constructor(private val teamPhotoPresenter: TeamPhotoPresenter, private val path: String) : Callback<Resp<Moment.UploadImageResult>> {
        override fun onResponse(call: Call<Resp<Moment.UploadImageResult>>?,
                                response: Response<Resp<Moment.UploadImageResult>>?) {
            // Only an HTTP failure or a transport error goes to showUploadFailed here. A service
            // error passes the body to showError, and success passes path along with the result.
            if (response != null && response.isSuccessful) {
                val result = response.body()!!
                if (result.code == 1 && result.data != null) {
                    // path is the value given to requestUploadToken, returned unchanged so the
                    // token result can be paired with that local file.
                    teamPhotoPresenter.showUploadResult(path, result)
                } else {
                    teamPhotoPresenter.showError(result)
                }

            } else {
                teamPhotoPresenter.showUploadFailed()
            }
        }

        override fun onFailure(call: Call<Resp<Moment.UploadImageResult>>?,
                               t: Throwable?) {
            teamPhotoPresenter.showUploadFailed()
        }
    }

    /**
     * A successful add calls reloadPhotos, while a non-2xx reply, a missing body or a failure goes
     * to showUploadFailed. A code other than 1, or null data, goes to showError.
     */
    class TeamPhotoUploadCallback internal constructor(private val teamPhotoPresenter: TeamPhotoPresenter) : Callback<Resp<Resp.TeamID>> {
        override fun onResponse(call: Call<Resp<Resp.TeamID>>?, response: Response<Resp<Resp.TeamID>>?) {
            val result = response?.body()
            if (response!=null&&response.isSuccessful&&result!=null) {
                if (result.code == 1 && result.data != null) {
                    // Nothing from the reply is passed on, and reloadPhotos is called instead.
                    teamPhotoPresenter.reloadPhotos()
                } else {
                    teamPhotoPresenter.showError(result)
                }

            } else {
                teamPhotoPresenter.showUploadFailed()
            }
        }

        override fun onFailure(call: Call<Resp<Resp.TeamID>>?, t: Throwable?) {
            // A transport failure on the add step ends in the same showUploadFailed as a failed
            // token request.
            teamPhotoPresenter.showUploadFailed()
        }
    }
}
