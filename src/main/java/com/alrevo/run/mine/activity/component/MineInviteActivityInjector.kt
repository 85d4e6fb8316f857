/*
 * Declares a single inject method, taking a MineInviteActivity, for components to implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.activity.MineInviteActivity

interface MineInviteActivityInjector {
    fun inject(activity: MineInviteActivity)

}
