/*
 * Declares a single inject method, taking a MineClothMessageActivity, for components to implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.activity.MineClothMessageActivity

interface MineClothMessageActivityInjector {
    fun inject(activity: MineClothMessageActivity)

}
