/*
 * Declares the hook through which a FansFragment receives its dependencies.
 */
package com.alrevo.run.message.activity.component

import com.alrevo.run.message.chatedit.FansFragment

interface FansFragmentInjector {
    fun inject(fragment: FansFragment)
}
