/*
 * Declares a single inject method, taking a PersonalHonourFragment, for components to implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.view.dynamicdetail.PersonalHonourFragment

interface PersonalHonourFragmentInjector {

    fun inject(activity: PersonalHonourFragment)

}
