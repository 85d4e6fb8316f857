/*
 * Declares one inject method taking a RunningTeamFragment; implementers supply its behavior.
 */
package com.alrevo.run.find.activity.component

import com.alrevo.run.ui.discovery.RunningTeamFragment

interface RunningTeamFragmentInjector {
    fun inject(fragment: RunningTeamFragment)
}
