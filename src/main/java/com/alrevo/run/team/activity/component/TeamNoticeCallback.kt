package com.alrevo.run.team.activity.component

import com.alrevo.run.team.activity.TeamNoticeActivity

/**
 * Component entry point: visit supplies the dependencies of a TeamNoticeActivity.
 */
interface TeamNoticeCallback {
    fun visit(activity: TeamNoticeActivity)
}
