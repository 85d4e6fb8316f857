/*
 * Declares a single inject method, taking an AuthInfoActivity, for components to implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.activity.AuthInfoActivity

interface AuthInfoActivityInjector {

    fun inject(activity: AuthInfoActivity)

}
