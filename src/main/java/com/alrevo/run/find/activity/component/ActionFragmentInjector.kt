/*
 * Declares one inject method taking an ActionFragment; implementers supply its behavior.
 */
package com.alrevo.run.find.activity.component

import com.alrevo.run.find.ui.action.ActionFragment

interface ActionFragmentInjector {
    fun inject(fragment: ActionFragment)
}
