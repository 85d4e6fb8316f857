/*
 * Loads one page of team actions for a history screen and hands the result to a view. The
 * constructor registers the presenter with the view, so building it is the only setup needed. Each
 * loadCustomActions call then enqueues an asynchronous request and routes the reply to one of
 * three view methods: showActionHistory on success, showResponse when the server rejects the
 * request, and showNetError otherwise.
 */
package com.alrevo.run.team.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.TeamActionDownload
import com.alrevo.run.team.contract.TeamActionHistoryContract
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CustomActionPresenter(private var view: TeamActionHistoryContract.View2) : TeamActionHistoryContract.Presenter {

    private val api: ServiceGenerator = ServiceGenerator

    init {
        view.setPresenter(this)
    }

    /**
     * Sends 2 as the first argument, where the other action presenters send 1. urlEntity is never
     * sent and is only passed back to the view; the whole Resp, not just its data, goes to
     * showActionHistory.
     */
    override fun loadCustomActions(type: Int, teamId: Int, page: Int, urlEntity: Int) {
        api.getPhotoService().getTeamActionList(2, teamId, page, type).enqueue(object : Callback<Resp<OfficialEventList<TeamActionDownload>>> {
            override fun onFailure(call: Call<Resp<OfficialEventList<TeamActionDownload>>>?, t: Throwable?) {
                // Failure and non-2xx replies both fall back to showNetError.
                view?.showNetError()
            }

            override fun onResponse(call: Call<Resp<OfficialEventList<TeamActionDownload>>>?, response: Response<Resp<OfficialEventList<TeamActionDownload>>>?) {
                if (response != null && response.isSuccessful && response.body() != null) {
                    if (response.body()!!.code == 1 && response.body()!!.data != null) {
                        view?.showActionHistory(response.body()!!, urlEntity)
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
