package com.alrevo.run.message.model

/**
 * Posted on the event bus when the chat partner is followed (10015) or unfollowed (10014).
 */
class ChatFocusEvent(val type: Int)
