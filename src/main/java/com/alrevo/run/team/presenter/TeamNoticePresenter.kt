/*
 * Passes notice loading to TeamNoticeModel.loadNotices, which receives this presenter so it can
 * report back through showNotices, showNetError and showResult. Each of these forwards straight to
 * the TeamNoticeContract.View2.
 */
package com.alrevo.run.team.presenter

import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.TeamNotice
import com.alrevo.run.team.contract.TeamNoticeContract
import com.alrevo.run.team.model.remote.TeamNoticeModel

class TeamNoticePresenter(view: TeamNoticeContract.View2) : TeamNoticeContract.Presenter {
    private var view: TeamNoticeContract.View2 = view

    init {
        view.setPresenter(this)
    }

    override fun loadNotices(type: Int, page: Int, pageSize: Int, teamId: Int) {
        TeamNoticeModel.loadNotices(this, type, page, pageSize, teamId);
    }

    /**
     * type is handed on together with the body, which may be null.
     */
    fun showNotices(body: Resp<OfficialEventList<TeamNotice>>?, type: Int) {
        view.showNotices(body, type);
    }

    fun showNetError() {
        view.showNetError();
    }

    fun showResult(resp: Resp<*>) {
        view.showResponse(resp);
    }
}
