package com.alrevo.run.team.contract

import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.mine.listener.ValueCallback2
import okhttp3.RequestBody

interface TeamCreateContract {
    /**
     * The view side extends ValueCallback2 rather than BaseView, and the presenter takes no
     * Intents.
     */
    interface View2 : View
    interface View : ValueCallback2<Presenter> {
        fun showResponse(resp: Resp<*>?)

        fun showUploadResult(resp: Resp<Moment.UploadImageResult>)

        fun showCreateResult(resp: Resp<Team.CreateResult>)
    }

    interface Presenter {
        /**
         * Takes a prebuilt OkHttp RequestBody, so the caller decides which team fields are sent.
         */
        fun createTeam(body: RequestBody)

        fun requestImageKey(saveKey: String)
    }
}
