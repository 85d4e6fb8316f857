/*
 * Declares one inject method taking a TeamMemberNewActivity; implementers supply its behavior.
 */
package com.alrevo.run.find.activity.component

import com.alrevo.run.ui.activity.TeamMemberNewActivity

interface TeamMemberInjector {
    fun inject(activity: TeamMemberNewActivity)
}
