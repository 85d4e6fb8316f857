/*
 * Declares a single inject method, taking a PersonalWalletActivity, for components to implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.activity.PersonalWalletActivity

interface PersonalWalletActivityInjector {

    fun inject(activity: PersonalWalletActivity)

}
