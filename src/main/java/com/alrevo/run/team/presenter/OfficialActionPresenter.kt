/*
 * Fetches a page of team actions for a download screen and delivers it to a view. The constructor
 * registers the presenter with the view. Each loadTeamActions call enqueues its own asynchronous
 * request, so overlapping calls may answer in any order. A reply counts as success only when the
 * HTTP call succeeds, the body exists, code is 1 and data is non-null.
 */
package com.alrevo.run.team.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.TeamActionDownload
import com.alrevo.run.team.contract.TeamActionDownloadContract
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OfficialActionPresenter(private var view: TeamActionDownloadContract.View2) : TeamActionDownloadContract.Presenter {

    private val api: ServiceGenerator = ServiceGenerator

    init {
        view.setPresenter(this)
    }

    override fun loadTeamActions(type: Int, teamId: Int, page: Int, urlEntity: Int) {
        api.getPhotoService().getTeamActionList(1, teamId, page, type).enqueue(object : Callback<Resp<OfficialEventList<TeamActionDownload>>> {
            override fun onFailure(call: Call<Resp<OfficialEventList<TeamActionDownload>>>?, t: Throwable?) {
                // Network failure and non-2xx replies both just call showNetError.
                view?.showNetError()
            }

            override fun onResponse(call: Call<Resp<OfficialEventList<TeamActionDownload>>>?, response: Response<Resp<OfficialEventList<TeamActionDownload>>>?) {
                if (response != null && response.isSuccessful && response.body() != null) {
                    if (response.body()!!.code == 1 && response.body()!!.data != null) {
                        // Only the data payload is passed, unlike the history and summary
                        // presenters, which pass the whole Resp. urlEntity is echoed back
                        // untouched.
                        view?.showActionDownloads(response.body()!!.data!!, urlEntity)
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
