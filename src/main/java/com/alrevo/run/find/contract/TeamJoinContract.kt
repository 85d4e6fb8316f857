/*
 * Covers joining a team. The presenter loads the team's details, joins by team id and posts an
 * outside share. The view gets the details, photos, medals, the join result as a nullable
 * response, errors, and a bodiless API error.
 */
package com.alrevo.run.find.contract

import com.alrevo.run.find.model.bean.TeamMedals
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.model.TeamPhotoDownload
import com.alrevo.run.mine.listener.ValueCallback2

interface TeamJoinContract {

    interface TeamJoinPresenter {
        fun loadTeamDetails(teamId: Int, status: Int)
        fun joinTeam(teamId: Int)
        fun postOutsideShare(content_type: String)
    }


    interface TeamJoinView : ValueCallback2<TeamJoinPresenter> {
        fun showError(it: Resp<*>?)

        fun showTeamDetail(resp: Resp<Team.Details>)

        fun showTeamPhotos(photos: List<TeamPhotoDownload>)

        fun showMedals(teamMedals: TeamMedals)

        fun showApiError()

        fun showJoinResult(result: Resp<Team.Join>?)
    }
}
