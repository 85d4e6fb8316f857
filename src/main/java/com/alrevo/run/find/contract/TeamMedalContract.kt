package com.alrevo.run.find.contract

import com.alrevo.run.find.model.bean.TeamMedals
import com.alrevo.run.model.Resp
import com.alrevo.run.mine.listener.ValueCallback2

interface TeamMedalContract {

    interface TeamMedalPresenter {
        fun loadTeamMedals(teamId: Int?)
    }

    interface TeamMedalView : ValueCallback2<TeamMedalPresenter> {

        fun showErrorDialog(it: Resp<*>)

        fun showMedals(it: TeamMedals)

        /**
         * This is a no-argument callback, and the same name appears on several views in this
         * package.
         */
        fun markTeamRequired()

    }
}
