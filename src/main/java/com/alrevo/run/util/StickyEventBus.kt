package com.alrevo.run.util

import com.alrevo.run.model.EventMsg

/**
 * Keeps the latest step event and hands it to every registered callback on each post; a callback
 * reads the kept event itself when it registers. The step updates change the kept event and post
 * it again.
 */
class StickyEventBus private constructor() {
    private val callbacks = ArrayList<ObjectCallback>()

    var event: Any? = null
        private set

    fun getStickyEvent() = event

    @JvmName("eventOf") fun getEvent() = event

    @Synchronized
    fun register(callback: ObjectCallback) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    @Synchronized
    fun unregister(callback: ObjectCallback) {
        callbacks.remove(callback)
    }

    @Synchronized
    fun postEvent(value: Any) {
        event = value
        callbacks.toList().forEach { it.onResult(value) }
    }

    fun updateShoeStep(step: Int) {
        val msg = event as? EventMsg ?: EventMsg(0, 0, 0, 0, 0)
        msg.shoeStep = step
        postEvent(msg)
    }

    fun updateSeverStep(step: Int) {
        val msg = event as? EventMsg ?: EventMsg(0, 0, 0, 0, 0)
        msg.severStep = step
        postEvent(msg)
    }

    fun postShoeStep(step: Int) = updateShoeStep(step)

    fun postAppStep(step: Int) = updateSeverStep(step)

    companion object {
        private val instance = StickyEventBus()

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getDefault() = instance
    }
}

typealias EventBus = StickyEventBus
