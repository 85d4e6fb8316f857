/*
 * Declares a single inject method, taking a PersonalHonourActivity, for components to implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.activity.PersonalHonourActivity

interface PersonalHonourActivityInjector {

    fun inject(activity: PersonalHonourActivity)

}
