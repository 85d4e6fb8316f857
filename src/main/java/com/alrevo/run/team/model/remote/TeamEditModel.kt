/*
 * Sends team edits through the team service's update call. Each method builds a JSON object
 * holding an id and one changed field, wraps it as an application/json body and enqueues it,
 * returning before the server answers. Description and avatar edits share one endpoint but use
 * separate callbacks. Each callback reports success through its own presenter method, and both
 * report a service error through showFailure.
 */
package com.alrevo.run.team.model.remote

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.team.presenter.TeamMemberPresenter
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object TeamEditModel {

    private val api = ServiceGenerator
    fun updateDescription(teamEditPresenter: TeamMemberPresenter, detailId:String ,teamDesc: String) {
        val jsonObj = JSONObject()
        // The keys go out as written; for example, detailId "7" and text "Hi" give
        // {"id":"7","dsc":"Hi"}.
        jsonObj.put("id",detailId)
        jsonObj.put("dsc", teamDesc)
        val body = RequestBody.create(MediaType.parse("application/json"),jsonObj.toString())

        api.getTeamService().also {
            it.update(body).enqueue(TeamDescriptionCallback(teamEditPresenter))
        }
    }

    /**
     * Only the avatar field is sent beside the id, and the avatar string goes as given, with no
     * upload or encoding done here.
     */
    fun updateAvatar(teamEditPresenter: TeamMemberPresenter, id: String, avatar: String) {
        val jsonObj = JSONObject()
        jsonObj.put("id", id)
        jsonObj.put("avatar", avatar)
        val body = RequestBody.create(MediaType.parse("application/json"), jsonObj.toString())
        api.getTeamService().also {
            it.update(body).enqueue(TeamAvatarCallback(teamEditPresenter))
        }
    }

    /**
     * A code-1 reply with data and a service-level error go to different presenter callbacks. A
     * non-2xx reply, a missing body or a transport failure only shows the API error, so the
     * presenter gets no result object.
     */
    class TeamDescriptionCallback internal constructor(private val teamEditPresenter: TeamMemberPresenter) : Callback<Resp<Team.Evict>> {
        override fun onResponse(call: Call<Resp<Team.Evict>>?, response: Response<Resp<Team.Evict>>?) {
            var result = response?.body()
            if (response!=null&&response.isSuccessful&&result!=null) {
                if (result.code == 1&& result.data != null) {
                    // The whole Resp, not only its data, is handed to the presenter.
                    teamEditPresenter.showDescriptionSaved(result)
                } else {
                    teamEditPresenter.showFailure(result)
                }
            } else {
                teamEditPresenter.showApiError()
            }
        }

        override fun onFailure(call: Call<Resp<Team.Evict>>?, t: Throwable?) {
            teamEditPresenter.showApiError()
        }
    }

    /**
     * Transport failures and non-2xx replies both end in showAvatarSaveFailed. A body with a code
     * other than 1, or null data, goes to showFailure.
     */
    class TeamAvatarCallback internal constructor(private val teamEditPresenter: TeamMemberPresenter) : Callback<Resp<Team.Evict>> {
        override fun onResponse(call: Call<Resp<Team.Evict>>?, response: Response<Resp<Team.Evict>>?) {
            if (response != null && response.isSuccessful) {
                val result = response.body()!!
                if (result.code == 1 && result.data != null) {
                    // showAvatarSaved takes no argument, so none of the reply's data reaches the
                    // presenter on success.
                    teamEditPresenter.showAvatarSaved()
                } else {
                    teamEditPresenter.showFailure(result)
                }
            } else {
                teamEditPresenter.showAvatarSaveFailed()
            }
        }

        override fun onFailure(call: Call<Resp<Team.Evict>>?, t: Throwable?) {
            teamEditPresenter.showAvatarSaveFailed()
        }
    }
}
