/*
 * Declares a single inject method, taking a PublishDynamicActivity, for components to implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.activity.PublishDynamicActivity

interface PublishDynamicActivityInjector {

    fun inject(activity: PublishDynamicActivity)

}
