/*
 * Declares a single inject method, taking an AuthStatusActivity, for components to implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.activity.AuthStatusActivity

interface AuthStatusActivityInjector {

    fun inject(activity: AuthStatusActivity)

}
