/*
 * Declares a single inject method, taking a DynamicDetailActivity, for components to implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.activity.DynamicDetailActivity

interface DynamicDetailActivityInjector {

    fun inject(activity: DynamicDetailActivity)

}
