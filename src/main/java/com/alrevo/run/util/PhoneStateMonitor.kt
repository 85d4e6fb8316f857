/*
 * Registers one receiver for screen-on, screen-off and user-present broadcasts and forwards each
 * to the current callback. A stop with no listen before it does nothing.
 */
package com.alrevo.run.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Tells a callback when the screen goes off or on and when the user unlocks the phone.
 */
class PhoneStateMonitor(private val context: Context) {

    interface PhoneStateCallback {
        fun onScreenOn()
        fun onScreenOff()
        fun onUserPresent()
    }

    private var callback: PhoneStateCallback? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_SCREEN_ON -> callback?.onScreenOn()
                Intent.ACTION_SCREEN_OFF -> callback?.onScreenOff()
                Intent.ACTION_USER_PRESENT -> callback?.onUserPresent()
            }
        }
    }

    /**
     * The receiver is registered only while no callback is set; later calls just swap the
     * callback.
     */
    fun listen(callback: PhoneStateCallback) {
        if (this.callback == null) {
            val filter = IntentFilter(Intent.ACTION_SCREEN_ON)
            filter.addAction(Intent.ACTION_SCREEN_OFF)
            filter.addAction(Intent.ACTION_USER_PRESENT)
            context.registerReceiver(receiver, filter)
        }
        this.callback = callback
    }

    /**
     * Unregisters only while listening, so calling it twice or before listen never unregisters a
     * receiver that is not registered.
     */
    fun stop() {
        if (callback != null) {
            context.unregisterReceiver(receiver)
            callback = null
        }
    }
}
