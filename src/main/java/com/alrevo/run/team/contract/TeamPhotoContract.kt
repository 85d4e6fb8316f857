package com.alrevo.run.team.contract

import com.alrevo.run.model.Moment
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.TeamPhotoDownload
import com.alrevo.run.model.TeamPhotoUpLoad
import com.alrevo.run.mine.listener.ValueCallback2
import java.util.ArrayList

interface TeamPhotoContract {
    interface View2 : View
    interface View : ValueCallback2<Presenter> {
        /**
         * Photos arrive as the full Resp wrapping a paged list.
         */
        fun showPhotos(photos: Resp<OfficialEventList<TeamPhotoDownload>>)
        /**
         * Pairs each upload result with its path string.
         */
        fun showUploadResult(path: String, photos: Resp<Moment.UploadImageResult>)
        fun reloadPhotos()
        fun showPhotosLoadFailed()
        fun showResponse(resp: Resp<*>)
        fun showUploadFailed()
    }

    interface Presenter {

        fun loadPhotos(pageSize: Int, pageNo: Int, status: Int)
        /**
         * path is the local path of the picked photo and cannot be null by its type.
         */
        fun requestUploadToken(path: String)
        /**
         * Takes a java.util.ArrayList of upload items.
         */
        fun uploadPhotos(photos: ArrayList<TeamPhotoUpLoad>)
    }
}
