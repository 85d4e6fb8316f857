/*
 * Pairs a moment upload view with a Presenter that declares no methods; the view hears of
 * publishing, uploaded images, raw responses and API errors.
 */
package com.alrevo.run.team.contract

import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.mine.listener.ValueCallback2

interface TeamMomentUploadContract {
    interface View2 : View
    interface View : ValueCallback2<Presenter> {
        fun showActionPublished()

        fun showUploadedImage(
            path: String,
            resp: Moment.UploadImageResult?
        )

        fun showResponse(resp: Resp<*>)

        fun showApiError()
    }

    interface Presenter
}
