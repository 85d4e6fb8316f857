/*
 * Declares a single inject method, taking a MineClothActivity, for components to implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.activity.MineClothActivity

interface MineClothActivityInjector {
    fun inject(activity: MineClothActivity)

}
