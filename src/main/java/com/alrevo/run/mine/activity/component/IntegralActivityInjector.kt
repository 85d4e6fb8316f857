/*
 * Declares a single inject method, taking an IntegralActivity, for components to implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.activity.IntegralActivity

interface IntegralActivityInjector {

    fun inject(activity: IntegralActivity)

}
