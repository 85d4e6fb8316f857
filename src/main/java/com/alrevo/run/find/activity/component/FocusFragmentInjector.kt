/*
 * Declares a single inject method whose argument is a FocusFragment.
 */
package com.alrevo.run.find.activity.component

import com.alrevo.run.find.ui.action.FocusFragment

/**
 * 话题关注页面的依赖注入器
 */

interface FocusFragmentInjector {
    fun inject(fragment: FocusFragment)
}
