/*
 * Declares one inject method taking a NewsFragment; implementers supply its behavior.
 */
package com.alrevo.run.find.activity.component

import com.alrevo.run.find.ui.action.NewsFragment

interface NewsFragmentInjector {
    fun inject(fragment: NewsFragment)
}
