/*
 * Declares a single inject method whose argument is an OfficialActionActivity.
 */
package com.alrevo.run.find.activity.component

import com.alrevo.run.find.activity.OfficialActionActivity

/**
 * 官方活动相关的依赖注入器
 */

interface OfficialActionInjector {
    fun inject(activity: OfficialActionActivity)
}
