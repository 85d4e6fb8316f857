/*
 * Loads nearby teams and one team's details, medals and photos, and reports a share, passing
 * results to the view it registers with at construction. Unlike TeamJoinPresenter, loadTeamDetails
 * here always requests photos and medals whatever the status, and failed list and detail loads go
 * to onLoadFailed instead of showApiError. Failed medal and photo requests produce no view call.
 * Each call is enqueued on its own, so callbacks can arrive in any order, and no state links one
 * request to another.
 */
package com.alrevo.run.find.presenter

import com.sina.weibo.sdk.utils.MD5
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.find.contract.TeamDetailContract
import com.alrevo.run.find.model.bean.TeamMedals
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.NearByTeamBean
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

class TeamPresenter constructor(view: TeamDetailContract.TeamDetailView) : TeamDetailContract.TeamDetailPresenter {
    private var view: TeamDetailContract.TeamDetailView? = view
    private val api = ServiceGenerator

    init {
        view.setPresenter(this)
    }


    override fun loadNearbyTeams(page: Int, pageSize: Int, type: Int) {
        // Sends page, pageSize, a fixed 0 and the stored longitude and latitude as strings. The !!
        // throws a NullPointerException if getNearByTeams returns null, before anything is
        // enqueued.
        api.nearbyService.getNearByTeams(page,
                pageSize,
                0,
                PreferenceManager.lon .toString(),
                PreferenceManager.lat .toString()


        )!!.enqueue(object : Callback<Resp<List<NearByTeamBean>>> {
            // A failure and an unusable response both end in onLoadFailed; only the error body path
            // calls showError.
            override fun onFailure(call: Call<Resp<List<NearByTeamBean>>>, t: Throwable) {
                view?.onLoadFailed()
            }

            override fun onResponse(call: Call<Resp<List<NearByTeamBean>>>, response: Response<Resp<List<NearByTeamBean>>>) {
                if (response == null || !response.isSuccessful || response.body() == null) {
                    view?.onLoadFailed()
                } else {
                    if (response.body()?.code == 1 && response.body()?.data != null) {
                        // Both !! operators are covered by the null checks in the condition above.
                        view?.showNearbyTeams(response.body()!!.data!!)
                    } else {
                        view?.showError(response.body() as Resp<*>)
                    }
                }
            }

        })
    }

    override fun loadTeamDetails(teamId: Int, status: Int) {
        // Photos and medals are requested for every status, and both run at the same time as the
        // details request below.
        loadTeamPhotos(teamId)
        loadTeamMedals(teamId)
        api.teamService.getTeamDetails(teamId, status).enqueue(object : Callback<Resp<Team.Details>> {
            override fun onResponse(call: Call<Resp<Team.Details>>, response: Response<Resp<Team.Details>>) {
                if (response == null || !response.isSuccessful || response.body() == null) {
                    view?.onLoadFailed()
                } else {
                    if (response.body()?.code == 1 && response.body()?.data != null) {
                        // The whole Resp is passed here too, not only its data.
                        view?.showTeamDetail(response.body()!!)
                    } else {
                        view?.showError(response.body() as Resp<*>)
                    }
                }
            }

            override fun onFailure(call: Call<Resp<Team.Details>>, t: Throwable) {
                view?.onLoadFailed()
            }
        })
    }



    override fun postOutsideShare(content_type: String) {
        val getsha1timestamp = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
        // Gives the same 14-digit local-time stamp used in TeamJoinPresenter, both sent as the
        // date and hashed into the sign.
        val date = getsha1timestamp.format(Date())
        // Digest of content type, then user token, then timestamp. Any change to this order
        // changes the sign.
        val sign =MD5.hexdigest(content_type+ PreferenceManager.userToken+date)
        val service =api.momentService
        val res =service.PostOutsideShare(content_type,date,sign,3)

        // TeamShareCallback does nothing with the result, so failures are not reported.
        res.enqueue(TeamShareCallback())

    }



    /**
     * Called from loadTeamDetails. Medals are shown only for code 1 with non-null data, and
     * everything else is dropped.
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
        // Passes 0 and Int.MAX_VALUE after the team id, and failures are ignored.
        api.photoService.getPhotoList(teamId, 0, Int.MAX_VALUE).enqueue(object : Callback<Resp<OfficialEventList<TeamPhotoDownload>> > {
            override fun onFailure(call: Call<Resp<OfficialEventList<TeamPhotoDownload>> >, t: Throwable) {}
            override fun onResponse(
                call: Call<Resp<OfficialEventList<TeamPhotoDownload>> >,
                response: Response<Resp<OfficialEventList<TeamPhotoDownload>> >
            ) {
                if (response == null || !response.isSuccessful || response.body() == null) {

                } else {
                    // Unlike TeamJoinPresenter, a list that is empty but non-null still reaches
                    // showTeamPhotos, so the view receives an empty list.
                    if (response.body()!!.code == 1 && response.body()!!.data != null && response.body()!!.data?.list != null) {
                        view?.showTeamPhotos(response.body()!!.data!!.list)
                    }
                }
            }
        })
    }


}
