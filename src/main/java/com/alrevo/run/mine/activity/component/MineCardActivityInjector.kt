/*
 * Declares a single inject method, taking a MineCardActivity, for components to implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.activity.MineCardActivity

interface MineCardActivityInjector {

    fun inject(activity: MineCardActivity)

}
