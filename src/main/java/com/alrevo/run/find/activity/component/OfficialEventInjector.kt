/*
 * Declares a single inject method whose argument is an OfficialEventActivity.
 */
package com.alrevo.run.find.activity.component

import com.alrevo.run.find.activity.OfficialEventActivity

/**
 * 官方赛事相关的依赖注入器
 */

interface OfficialEventInjector {
    fun inject(activity: OfficialEventActivity)
}
