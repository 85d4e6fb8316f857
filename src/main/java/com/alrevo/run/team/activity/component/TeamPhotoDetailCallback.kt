package com.alrevo.run.team.activity.component

import com.alrevo.run.team.activity.TeamPhotoDetailActivity

/**
 * Component entry point: visit supplies the dependencies of a TeamPhotoDetailActivity.
 */
interface TeamPhotoDetailCallback {
    fun visit(activity: TeamPhotoDetailActivity)
}
