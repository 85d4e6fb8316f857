package com.alrevo.run.team.activity.component

import com.alrevo.run.team.activity.TeamMembersActivity

/**
 * Component entry point: inject supplies the dependencies of a TeamMembersActivity.
 */
interface TeamMembersActivityInjector {
    fun inject(activity: TeamMembersActivity)
}
