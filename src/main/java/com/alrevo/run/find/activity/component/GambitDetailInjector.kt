/*
 * Declares a single inject method whose argument is a GambitDetailActivity.
 */
package com.alrevo.run.find.activity.component

import com.alrevo.run.find.activity.GambitDetailActivity

/**
 * 话题详情相关的依赖注入器
 */

interface GambitDetailInjector {
    fun inject(activity: GambitDetailActivity)
}
