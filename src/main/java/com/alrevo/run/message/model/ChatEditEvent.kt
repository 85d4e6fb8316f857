package com.alrevo.run.message.model

/**
 * Posted on the event bus by the chat settings screen: 1 shielded, 2 unshielded, 10014 unfollowed,
 * 10015 followed.
 */
class ChatEditEvent(val type: Int)
