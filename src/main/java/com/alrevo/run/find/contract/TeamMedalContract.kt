/*
 * Pairs a presenter that loads a team's medals for a nullable team id with a view that gets the
 * medals, an error dialog, or a bodiless load failure.
 */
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

        fun showLoadFailure()

    }
}
