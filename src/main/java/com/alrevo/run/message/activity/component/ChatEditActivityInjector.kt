/*
 * Declares the hook through which a ChatEditActivity receives its dependencies.
 */
package com.alrevo.run.message.activity.component

import com.alrevo.run.message.activity.ChatEditActivity

interface ChatEditActivityInjector {
    fun inject(activity: ChatEditActivity)
}
