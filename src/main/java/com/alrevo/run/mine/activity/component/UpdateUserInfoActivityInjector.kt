/*
 * Declares a single inject method, taking an UpdateUserInfoActivity, for components to implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.activity.UpdateUserInfoActivity

interface UpdateUserInfoActivityInjector {

    fun inject(activity: UpdateUserInfoActivity)

}
