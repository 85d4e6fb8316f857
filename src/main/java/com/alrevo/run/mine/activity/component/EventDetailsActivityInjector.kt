/*
 * Declares a single inject method, taking an EventDetailsActivity, for components to implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.activity.EventDetailsActivity

interface EventDetailsActivityInjector {

    fun inject(activity: EventDetailsActivity)

}
