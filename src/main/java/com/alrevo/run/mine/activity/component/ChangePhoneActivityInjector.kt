/*
 * Declares a single inject method, taking a ChangePhoneActivity, for components to implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.activity.ChangePhoneActivity

interface ChangePhoneActivityInjector {

    fun inject(activity: ChangePhoneActivity)

}
