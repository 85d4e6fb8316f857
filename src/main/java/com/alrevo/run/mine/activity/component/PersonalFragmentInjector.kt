/*
 * Declares a single inject method, taking a PersonalFragment, for components to implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.view.dynamicdetail.PersonalFragment

interface PersonalFragmentInjector {

    fun inject(activity: PersonalFragment)

}
