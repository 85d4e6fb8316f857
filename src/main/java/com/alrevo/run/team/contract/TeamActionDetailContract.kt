/*
 * Pairs a team action detail view with its presenter. The presenter's calls take team and action
 * ids, a latitude and longitude pair, or a TeamActionUpload. The view gets results through typed
 * show methods, a raw Resp or a bare API-error signal.
 */
package com.alrevo.run.team.contract

import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.model.TeamActionDetail
import com.alrevo.run.team.model.http.TeamActionUpload
import com.alrevo.run.mine.listener.ValueCallback2

interface TeamActionDetailContract {

    /**
     * View2 adds no members to View.
     */
    interface View2 : View
    interface View : ValueCallback2<Presenter> {
        fun showUploadedImage(path: String?, resp: Moment.UploadImageResult?)

        fun showResponse(resp: Resp<*>)
        fun showApiError()

        fun showActionPublished()

        fun showSignedIn()

        fun showActionClosed()
        fun showActionDetail(data: TeamActionDetail)
    }

    interface Presenter {
        fun loadActionDetail(teamId: Int, actionId: Int)
        fun shutOff(actionId: Int)
        fun registerAction(actionId: Int, latitude: Double, longitude: Double)
        fun addAction(teamActionUpload: TeamActionUpload)
    }
}
