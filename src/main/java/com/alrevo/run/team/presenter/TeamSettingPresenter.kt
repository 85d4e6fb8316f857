package com.alrevo.run.team.presenter

import com.alrevo.run.model.Resp
import com.alrevo.run.team.contract.TeamStatusContract
import com.alrevo.run.team.model.remote.TeamPhotoDeleteModel

/**
 * deletePhoto is delegated to TeamPhotoDeleteModel.deletePhoto, which is given this presenter so it
 * can call the public methods below.
 */
class TeamSettingPresenter(view: TeamStatusContract.View2) : TeamStatusContract.Presenter {
    private var view: TeamStatusContract.View2 = view

    init {
        view.setPresenter(this)
    }

    override fun deletePhoto(type: Int, teamId: Int) {
        TeamPhotoDeleteModel.deletePhoto(this, type, teamId)
    }

    fun showPhotoDeleted(type: Int) {
        view.showPhotoDeleted(type)
    }

    fun showApiError() {
        view.showApiError()
    }

    fun showResult(resp: Resp<*>) {
        view.showResponse(resp)
    }
}
