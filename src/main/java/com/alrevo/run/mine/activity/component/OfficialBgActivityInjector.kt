/*
 * Declares a single inject method, taking an OfficialBgActivity, for components to implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.activity.OfficialBgActivity

interface OfficialBgActivityInjector {

    fun inject(activity: OfficialBgActivity)

}
