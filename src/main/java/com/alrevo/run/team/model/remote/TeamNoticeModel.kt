/*
 * Loads one page of team notices through the photo service and routes the reply to a
 * TeamNoticePresenter. loadNotices passes pageNo, pageSize and noticeType to getNoticeList. tab is
 * never sent to the server: the callback holds it and gives it back only together with a
 * successful list. Errors go to showResult or showNetError without the tab.
 */
package com.alrevo.run.team.model.remote

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.TeamNotice
import com.alrevo.run.team.presenter.TeamNoticePresenter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object TeamNoticeModel {

    private val api = ServiceGenerator

    fun loadNotices(teamNoticePresenter: TeamNoticePresenter,pageNo: Int, pageSize: Int, noticeType: Int,tab:Int) {
        api.getPhotoService().getNoticeList(pageNo, pageSize, noticeType).enqueue(TeamNoticeCallback(teamNoticePresenter,tab))
    }

   class TeamNoticeCallback internal constructor(private val teamNoticePresenter: TeamNoticePresenter,private val tab:Int) : Callback<Resp<OfficialEventList<TeamNotice>>> {
        override fun onResponse(call: Call<Resp<OfficialEventList<TeamNotice>>>?, response: Response<Resp<OfficialEventList<TeamNotice>>>?) {
            val result = response?.body()
            // A non-2xx reply, a missing body and a network failure all show the net error. Only
            // a body with a code other than 1, or null data, is passed on through showResult.
            if (response!=null&&response.isSuccessful&&result!=null) {
                if (result.code == 1 && result.data != null) {
                    // response.body() is the same object as result, which was already checked to
                    // be non-null.
                    teamNoticePresenter.showNotices(response.body(),tab)
                } else {
                    teamNoticePresenter.showResult(result)
                }
            } else {
                teamNoticePresenter.showNetError()
            }
        }

        /**
         * A transport failure gives the same net-error display as a non-2xx reply.
         */
        override fun onFailure(call: Call<Resp<OfficialEventList<TeamNotice>>>?, t: Throwable?) {
            teamNoticePresenter.showNetError()
        }
    }
}
