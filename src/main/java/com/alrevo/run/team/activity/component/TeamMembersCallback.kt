package com.alrevo.run.team.activity.component

import com.alrevo.run.team.activity.TeamMembersActivity

/**
 * Component entry point: visit supplies the dependencies of a TeamMembersActivity.
 */
interface TeamMembersCallback {
    fun visit(activity: TeamMembersActivity)
}
