/*
 * Declares a single inject method, taking a PersonalEventsCardActivity, for components to
 * implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.activity.PersonalEventsCardActivity

interface PersonalEventsCardActivityInjector {

    fun inject(activity: PersonalEventsCardActivity)

}
