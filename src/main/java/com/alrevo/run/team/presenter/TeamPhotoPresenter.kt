/*
 * Hands photo loading, uploading and upload-token requests to TeamPhotoModel, passing itself so
 * the model can report back through the public methods. Each of those methods forwards one call to
 * TeamPhotoContract.View2. The presenter holds no state besides the view, which it registers with
 * at construction.
 */
package com.alrevo.run.team.presenter

import com.alrevo.run.model.Moment
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.TeamPhotoDownload
import com.alrevo.run.model.TeamPhotoUpLoad
import com.alrevo.run.team.contract.TeamPhotoContract
import com.alrevo.run.team.model.remote.TeamPhotoModel

class TeamPhotoPresenter(view: TeamPhotoContract.View2) : TeamPhotoContract.Presenter {
    private var view: TeamPhotoContract.View2 = view

    init {
        view.setPresenter(this)
    }

    override fun loadPhotos(type: Int, page: Int, pageSize: Int) {
        TeamPhotoModel.loadPhotos(this, type, page, pageSize)
    }

    override fun uploadPhotos(teamPhotos: ArrayList<TeamPhotoUpLoad>) {
        TeamPhotoModel.addPhotos(this, teamPhotos)
    }

    override fun requestUploadToken(path: String) {
        TeamPhotoModel.requestUploadToken(this, path)
    }

    fun showDownloadedPhotos(body: Resp<OfficialEventList<TeamPhotoDownload>>) {
        view.showPhotos(body)
    }

    /**
     * path is forwarded unchanged together with the reply.
     */
    fun showUploadResult(path: String, body: Resp<Moment.UploadImageResult>) {
        view.showUploadResult(path, body)
    }

    fun reloadPhotos() {
        view.reloadPhotos()
    }

    fun showPhotosLoadFailed() {
        view.showPhotosLoadFailed()
    }

    /**
     * showError maps to the view's showResponse, not to a view method named showError.
     */
    fun showError(resp: Resp<*>) {
        view.showResponse(resp)
    }

    fun showUploadFailed() {
        view.showUploadFailed();
    }
}
