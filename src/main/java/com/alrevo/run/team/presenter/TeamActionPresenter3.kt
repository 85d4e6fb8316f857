/*
 * Loads a page of team actions for a summary screen and forwards the outcome to a view. The
 * request matches the download presenter's, with 1 as the first argument, but on success
 * showActionSummary receives the whole Resp rather than just its data. The constructor registers
 * the presenter with the view, and each load enqueues an independent asynchronous call.
 */
package com.alrevo.run.team.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.TeamActionDownload
import com.alrevo.run.team.contract.TeamActionSummaryContract
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamActionPresenter3(private var view: TeamActionSummaryContract.View2) : TeamActionSummaryContract.Presenter {

    private val api: ServiceGenerator = ServiceGenerator

    init {
        view.setPresenter(this)
    }

    /**
     * page and type are forwarded as given, with no range check. urlEntity stays local and is
     * echoed to showActionSummary.
     */
    override fun loadTeamActions(type: Int, teamId: Int, page: Int, urlEntity: Int) {
        api.getPhotoService().getTeamActionList(1, teamId, page, type).enqueue(object : Callback<Resp<OfficialEventList<TeamActionDownload>>> {
            override fun onFailure(call: Call<Resp<OfficialEventList<TeamActionDownload>>>?, t: Throwable?) {
                // Transport failure and non-2xx replies both end in showNetError. Server rejections
                // go to showResponse.
                view?.showNetError()
            }

            override fun onResponse(call: Call<Resp<OfficialEventList<TeamActionDownload>>>?, response: Response<Resp<OfficialEventList<TeamActionDownload>>>?) {
                if (response != null && response.isSuccessful && response.body() != null) {
                    if (response.body()!!.code == 1 && response.body()!!.data != null) {
                        view?.showActionSummary(response.body()!!, urlEntity)
                    } else {
                        view.showResponse(response.body()!!)
                    }
                } else {
                    view.showNetError()
                }
            }

        })
    }
}
