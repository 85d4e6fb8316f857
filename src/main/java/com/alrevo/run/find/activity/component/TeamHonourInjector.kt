/*
 * Declares one inject method taking a TeamHonourActivity; implementers supply its behavior.
 */
package com.alrevo.run.find.activity.component

import com.alrevo.run.find.activity.TeamHonourActivity

interface TeamHonourInjector {
    fun inject(activity: TeamHonourActivity)
}
