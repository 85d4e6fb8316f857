package com.alrevo.run.team.activity.component

import com.alrevo.run.team.activity.TeamNoticeActivity

/**
 * Component entry point: inject supplies the dependencies of a TeamNoticeActivity.
 */
interface TeamNoticeActivityInjector {
    fun inject(activity: TeamNoticeActivity)
}
