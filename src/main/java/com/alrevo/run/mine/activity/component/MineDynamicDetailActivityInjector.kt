/*
 * Declares a single inject method, taking a MineDynamicDetailActivity, for components to
 * implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.activity.MineDynamicDetailActivity

interface MineDynamicDetailActivityInjector {

    fun inject(activity: MineDynamicDetailActivity)

}
