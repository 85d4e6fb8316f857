/*
 * Declares one inject method taking a TeamDetailsActivityNew; implementers supply its behavior.
 */
package com.alrevo.run.find.activity.component

import com.alrevo.run.ui.activity.TeamDetailsActivityNew

interface TeamDetailsInjector {
    fun inject(activity: TeamDetailsActivityNew)
}
