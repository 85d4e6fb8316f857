/*
 * Declares a single inject method, taking an EditEventsUserInfoActivity, for components to
 * implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.activity.EditEventsUserInfoActivity

interface EditEventsUserInfoActivityInjector {

    fun inject(activity: EditEventsUserInfoActivity)

}
