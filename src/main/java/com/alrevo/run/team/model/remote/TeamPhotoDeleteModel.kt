package com.alrevo.run.team.model.remote

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.Resp
import com.alrevo.run.team.presenter.TeamSettingPresenter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object TeamPhotoDeleteModel {
    private val api = ServiceGenerator

    /**
     * tab is carried to the callback so that a successful delete hands the same tab back through
     * showPhotoDeleted.
     */
    fun deletePhoto(teamPhotoDetailPresenter: TeamSettingPresenter, photoId: Int, tab: Int) {
        api.getPhotoService().delPhoto(photoId).enqueue(TeamPhotoDeleteCallback(teamPhotoDetailPresenter, tab))
    }

    class TeamPhotoDeleteCallback internal constructor(private val teamPhotoDetailPresenter: TeamSettingPresenter, private val tab: Int) : Callback<Resp<Resp.TeamPhotoID>> {

        override fun onResponse(call: Call<Resp<Resp.TeamPhotoID>>?, response: Response<Resp<Resp.TeamPhotoID>>?) {
            val result = response?.body()
            // A non-2xx reply, a missing body or a failure falls to showApiError. A body with a code
            // other than 1, or null data, goes to showResult.
            if (response != null && response.isSuccessful && result != null) {
                if (result.code == 1 && result.data != null) {
                    teamPhotoDetailPresenter.showPhotoDeleted(tab)
                } else {
                    teamPhotoDetailPresenter.showResult(result)
                }
            } else {
                teamPhotoDetailPresenter.showApiError()
            }
        }

        override fun onFailure(call: Call<Resp<Resp.TeamPhotoID>>?, t: Throwable?) {
            teamPhotoDetailPresenter.showApiError()
        }
    }
}
