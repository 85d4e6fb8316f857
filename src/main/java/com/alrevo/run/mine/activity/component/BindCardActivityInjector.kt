/*
 * Declares a single inject method, taking a BindCardActivity, for components to implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.activity.BindCardActivity

interface BindCardActivityInjector {

    fun inject(activity: BindCardActivity)

}
