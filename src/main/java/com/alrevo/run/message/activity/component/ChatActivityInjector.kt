/*
 * Declares the hook through which a ChatActivity receives its dependencies.
 */
package com.alrevo.run.message.activity.component

import com.alrevo.run.message.activity.ChatActivity

interface ChatActivityInjector {
    fun inject(activity: ChatActivity)
}
