/*
 * Covers a team's detail screen. The presenter loads details by team id and status, loads a page
 * of nearby teams of a type, and posts an outside share by content type. The view gets the details
 * as a whole response, along with photos, nearby teams, medals, errors and a bodiless load
 * failure.
 */
package com.alrevo.run.find.contract

import com.alrevo.run.find.model.bean.TeamMedals
import com.alrevo.run.model.NearByTeamBean
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.model.TeamPhotoDownload
import com.alrevo.run.mine.listener.ValueCallback2

interface TeamDetailContract {

    interface TeamDetailPresenter {
        fun loadNearbyTeams(page: Int, pageSize: Int, type: Int)
        fun loadTeamDetails(teamId: Int, status: Int)
        fun postOutsideShare(content_type: String)
    }

    interface TeamDetailView : ValueCallback2<TeamDetailPresenter> {

        fun onLoadFailed()

        /**
         * Unlike most views in this package, the error response here is non-null.
         */
        fun showError(it: Resp<*>)

        fun showTeamDetail(resp: Resp<Team.Details>)

        fun showTeamPhotos(photos: List<TeamPhotoDownload>)

        fun showNearbyTeams(nearbyTeams: List<NearByTeamBean>?)

        fun showMedals(medals: TeamMedals?)
    }
}
