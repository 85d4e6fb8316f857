/*
 * Declares one inject method taking a DiscoveryFindFragment; implementers supply its behavior.
 */
package com.alrevo.run.find.activity.component

import com.alrevo.run.find.ui.action.DiscoveryFindFragment

interface DiscoveryFindFragmentInjector {
    fun inject(fragment: DiscoveryFindFragment)
}
