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
         * saveAvatar and saveDescription both take the team id and the new value, neither nullable.
         */
        fun saveAvatar(
            teamId: String,
            avatar: String
        )
        fun saveDescription(
            teamId: String,
            description: String
        )
        /**
         * Takes no arguments.
         */
        fun quitTeam()
    }
}
