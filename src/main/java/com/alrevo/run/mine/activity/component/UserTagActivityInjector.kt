/*
 * Declares a single inject method, taking a UserTagActivity, for components to implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.activity.UserTagActivity

interface UserTagActivityInjector {

    fun inject(activity: UserTagActivity)

}
