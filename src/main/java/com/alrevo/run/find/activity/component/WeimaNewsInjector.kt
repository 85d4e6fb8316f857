/*
 * Declares a single inject method whose argument is a WeimaNewsActivity.
 */
package com.alrevo.run.find.activity.component

import com.alrevo.run.find.activity.WeimaNewsActivity

/**
 * 微马资讯的依赖注入器
 */

interface WeimaNewsInjector {
    fun inject(activity: WeimaNewsActivity)
}
