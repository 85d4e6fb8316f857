/*
 * Loads one team's details, medals and photos, joins a team and reports a share, passing results
 * to the view it registers with at construction. loadTeamDetails starts up to three independent
 * requests, so the view may receive medals, photos and details in any order and must handle each
 * one on its own. Failed medal and photo loads are dropped without any view call, while failed
 * details and join requests call showApiError. postOutsideShare signs its request with an MD5
 * digest built from the user token and the current time, and its callback ignores the reply.
 */
package com.alrevo.run.find.presenter

import com.sina.weibo.sdk.utils.MD5
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.find.contract.TeamJoinContract
import com.alrevo.run.find.model.bean.TeamMedals
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.model.TeamPhotoDownload
import com.alrevo.run.util.PreferenceManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TeamJoinPresenter constructor(view: TeamJoinContract.TeamJoinView) : TeamJoinContract.TeamJoinPresenter {
    private var view: TeamJoinContract.TeamJoinView? = view
    private val api = ServiceGenerator

    init {
        view.setPresenter(this)
    }

    override fun loadTeamDetails(teamId: Int, status: Int) {

        // A status of 1 adds the photo request, and every status loads medals. With status 2, for
        // example, only the medal and details requests are sent.
        if (status == 1) {
            loadTeamPhotos(teamId)
            loadTeamMedals(teamId)
        } else {
            loadTeamMedals(teamId)
        }

        // This request is enqueued after the side loads but does not wait for them, so all of them
        // run at the same time.
        api.teamService.getTeamDetails(teamId, status).enqueue(object : Callback<Resp<Team.Details>> {
            override fun onResponse(call: Call<Resp<Team.Details>>, response: Response<Resp<Team.Details>>) {
                // A failure or an unusable response ends in showApiError. A body with a non-1 code
                // goes to showError.
                if (response == null || !response.isSuccessful || response.body() == null) {
                    view?.showApiError()
                } else {
                    if (response.body()?.code == 1 && response.body()?.data != null) {
                        // The whole Resp is passed, not only its data, so the view can read the
                        // code and message as well.
                        view?.showTeamDetail(response.body()!!)
                    } else {
                        view?.showError(response.body() as Resp<*>)
                    }
                }
            }

            override fun onFailure(call: Call<Resp<Team.Details>>, t: Throwable) {
                view?.showApiError()
            }

        })
    }


    override fun joinTeam(teamId: Int) {
        // teamId is sent as its decimal string, so 42 becomes "42".
        api.teamService.join(teamId.toString()).enqueue(object : Callback<Resp<Team.Join>> {
            override fun onResponse(call: Call<Resp<Team.Join>>, response: Response<Resp<Team.Join>>) {
                // The code is not checked here. The body, or null when Retrofit has no parsed body
                // for a non-2xx status, goes straight to showJoinResult, which must handle both.
                view?.showJoinResult(response?.body())
            }

            override fun onFailure(call: Call<Resp<Team.Join>>, t: Throwable) {
                view?.showApiError()
            }

        })
    }


    override fun postOutsideShare(content_type: String) {
        // The pattern gives a 14-digit local-time stamp from year to seconds. The same string is
        // sent as the date argument and is also mixed into the sign.
        val getsha1timestamp = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
        val date = getsha1timestamp.format(Date())
        // The parts are joined in this order: content type, then token, then timestamp. Changing
        // the order or any part changes the digest.
        val sign =MD5.hexdigest(content_type+ PreferenceManager.userToken+date)
        val service =api.momentService
        val res =service.PostOutsideShare(content_type,date,sign,3)
        // TeamJoinShareCallback ignores both outcomes, so the caller never learns whether the
        // share was recorded.
        res.enqueue(TeamJoinShareCallback())

    }



    /**
     * Public and called from loadTeamDetails. No view method runs unless the code is 1 and data is
     * non-null, and failures are dropped.
     */
    fun loadTeamMedals(teamId: Int) {
        api.teamService.getTeamMedals(teamId).enqueue(object : Callback<Resp<TeamMedals>> {
            override fun onFailure(call: Call<Resp<TeamMedals>>, t: Throwable) {}

            override fun onResponse(call: Call<Resp<TeamMedals>>, response: Response<Resp<TeamMedals>>) {
                if (response == null || !response.isSuccessful || response.body() == null) {

                } else {
                    if (response.body()?.code == 1 && response.body()?.data != null) {
                        view?.showMedals(response.body()?.data!!)
                    }
                }
            }

        })
    }


    fun loadTeamPhotos(teamId: Int) {
        // Passes 0 and Int.MAX_VALUE after the team id, and every failure is ignored.
        api.photoService.getPhotoList(teamId, 0, Int.MAX_VALUE).enqueue(object : Callback<Resp<OfficialEventList<TeamPhotoDownload>> > {
            override fun onFailure(call: Call<Resp<OfficialEventList<TeamPhotoDownload>> >, t: Throwable) {}
            override fun onResponse(
                call: Call<Resp<OfficialEventList<TeamPhotoDownload>> >,
                response: Response<Resp<OfficialEventList<TeamPhotoDownload>> >
            ) {
                if (response == null || !response.isSuccessful || response.body() == null) {

                } else {
                    if (response.body()!!.code == 1 && response.body()!!.data != null) {
                        // showTeamPhotos is not called when the list is null or empty.
                        if (response.body()!!.data?.list?.isNotEmpty() == true) {
                            view?.showTeamPhotos(response.body()!!.data!!.list)
                        }
                    }
                }
            }
        })
    }


}
