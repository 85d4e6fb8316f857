/*
 * Declares a single inject method, taking a DataSetActivity, for components to implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.activity.DataSetActivity

interface DataSetActivityInjector {

    fun inject(activity: DataSetActivity)

}
