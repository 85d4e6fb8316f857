package com.alrevo.run.team.contract

import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.model.UnionApplayInfo
import com.alrevo.run.mine.listener.ValueCallback2

interface TeamApplyContract {

    interface View2 : View
    interface View : ValueCallback2<Presenter> {
        fun showApiError()
        fun showAvatarSaveFailed()
        fun showApplyInfo(info: UnionApplayInfo)
        fun showAvatarSaved()
        /**
         * showDescriptionSaved and showTeamQuit both take a Resp<Team.Evict>.
         */
        fun showDescriptionSaved(resp: Resp<Team.Evict>)
        fun showFailure(resp: Resp<*>?)
        fun showTeamQuit(resp: Resp<Team.Evict>)
    }

    interface Presenter {
        fun loadApplyInfo()
        /**
         * updateApply and submitApply take the same name and reason parameters, neither nullable.
         */
        fun updateApply(
            name: String,
            reason: String
        )
        fun submitApply(
            name: String,
            reason: String
        )
        /**
         * Takes no arguments.
         */
        fun cancelApply()
    }
}
