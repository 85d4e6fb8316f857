package com.alrevo.run.team.activity.component

import com.alrevo.run.team.activity.TeamPhotoActivity

/**
 * Component entry point: visit supplies the dependencies of a TeamPhotoActivity.
 */
interface TeamPhotoCallback {
    fun visit(activity: TeamPhotoActivity)
}
