package com.alrevo.run.im

import android.content.Context
import io.rong.imkit.widget.adapter.MessageListAdapter

/**
 * The team conversation's message list (RunConversationFragment).
 */
class RunMessageListAdapter(context: Context?) : MessageListAdapter(context)
