package com.alrevo.run.team.activity.component

import com.alrevo.run.team.activity.TeamPhotoDetailActivity

/**
 * Component entry point: inject supplies the dependencies of a TeamPhotoDetailActivity.
 */
interface TeamPhotoDetailActivityInjector {
    fun inject(activity: TeamPhotoDetailActivity)
}
