/*
 * Declares a single inject method whose argument is a NearbyActionActivity.
 */
package com.alrevo.run.find.activity.component

import com.alrevo.run.find.activity.NearbyActionActivity

/**
 * 发现活动相关的依赖注入器
 */

interface NearbyActionInjector {
    fun inject(activity: NearbyActionActivity)
}
