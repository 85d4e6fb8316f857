/*
 * Declares a single inject method, taking a PersonalEventsFragment, for components to implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.view.dynamicdetail.PersonalEventsFragment

interface PersonalEventsFragmentInjector {

    fun inject(activity: PersonalEventsFragment)

}
