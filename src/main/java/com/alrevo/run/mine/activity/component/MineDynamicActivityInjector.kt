/*
 * Declares a single inject method, taking a MineDynamicActivity, for components to implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.activity.MineDynamicActivity

interface MineDynamicActivityInjector {

    fun inject(activity: MineDynamicActivity)

}
