package com.alrevo.run.team.activity.component

import com.alrevo.run.team.activity.TeamPhotoActivity

/**
 * Component entry point: inject supplies the dependencies of a TeamPhotoActivity.
 */
interface TeamPhotoActivityInjector {
    fun inject(activity: TeamPhotoActivity)
}
