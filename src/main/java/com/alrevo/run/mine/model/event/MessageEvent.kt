package com.alrevo.run.mine.model.event

/**
 * EventBus message between the mine screens; message is the code the subscribers switch on.
 */
class MessageEvent(var message: Int)
