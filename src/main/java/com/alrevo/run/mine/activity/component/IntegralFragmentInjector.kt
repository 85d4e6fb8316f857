/*
 * Declares a single inject method, taking an IntegralFragment, for components to implement.
 */
package com.alrevo.run.mine.activity.component

import com.alrevo.run.mine.view.dynamicdetail.IntegralFragment

interface IntegralFragmentInjector {

    fun inject(activity: IntegralFragment)

}
