package com.alrevo.run.team.presenter

import com.alrevo.run.model.Resp
import com.alrevo.run.team.contract.TeamStatusContract
import com.alrevo.run.team.model.remote.TeamPhotoDeleteModel

/**
 * setStatus is delegated to TeamPhotoDeleteModel.deletePhoto, which is given this presenter so it
 * can call the public methods below.
 */
class TeamSettingPresenter(view: TeamStatusContract.View2) : TeamStatusContract.Presenter {
    private var view: TeamStatusContract.View2 = view

    init {
        view.setPresenter(this)
    }

    override fun setStatus(type: Int, teamId: Int) {
        TeamPhotoDeleteModel.deletePhoto(this, type, teamId)
    }

    fun showTab(type: Int) {
        view.showSelected(type)
    }

    fun showEmpty() {
        view.showLoading()
    }

    fun showResult(resp: Resp<*>) {
        view.showResponse(resp)
    }
}
