/*
 * Declares one inject method taking a RegistrationActivity; implementers supply its behavior.
 */
package com.alrevo.run.find.activity.component

import com.alrevo.run.find.activity.RegistrationActivity

interface RegistrationInjector {
    fun inject(activity: RegistrationActivity)
}
