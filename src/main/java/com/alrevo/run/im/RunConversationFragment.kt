/*
 * Gives the conversation screen RunMessageListAdapter in place of the library's default message
 * list adapter; the lifecycle overrides only call the base fragment.
 */
package com.alrevo.run.im

import android.content.Context
import io.rong.imkit.fragment.ConversationFragment
import io.rong.imkit.widget.adapter.MessageListAdapter

class RunConversationFragment:ConversationFragment() {

    override fun onResolveAdapter(context: Context?): MessageListAdapter {
        return RunMessageListAdapter(context)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
