package com.alrevo.run.team.contract

import com.alrevo.run.model.Resp
import com.alrevo.run.mine.listener.ValueCallback2

interface TeamStatusContract {
    interface View2 : View
    interface View : ValueCallback2<Presenter> {
        fun showResponse(resp: Resp<*>)
        fun showApiError()
        fun showPhotoDeleted(position: Int)
    }

    interface Presenter {
        /**
         * photoId and position are both Int; showPhotoDeleted gets the same position back.
         */
        fun deletePhoto(photoId: Int, position: Int)
    }
}
