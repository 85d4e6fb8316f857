/*
 * Declares a single inject method whose argument is a GambitListActivity.
 */
package com.alrevo.run.find.activity.component

import com.alrevo.run.find.activity.GambitListActivity

/**
 * 话题列表相关的依赖注入器
 */

interface GambitListInjector {
    fun inject(activity: GambitListActivity)
}
