/*
 * Declares a single inject method whose argument is a TeamRankFragment.
 */
package com.alrevo.run.find.activity.component

import com.alrevo.run.ui.discovery.TeamRankFragment

/**
 * 榜单页面的依赖注入器
 */

interface TeamRankFragmentInjector {
    fun inject(fragment: TeamRankFragment)
}
