/*
 * Declares a single inject method, taking a UserInfoActivity, for components to implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.activity.UserInfoActivity

interface UserInfoActivityInjector {

    fun inject(activity: UserInfoActivity)

}
