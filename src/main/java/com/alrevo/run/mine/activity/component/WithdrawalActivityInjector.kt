/*
 * Declares a single inject method, taking a WithdrawalActivity, for components to implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.activity.WithdrawalActivity

interface WithdrawalActivityInjector {

    fun inject(activity: WithdrawalActivity)

}
