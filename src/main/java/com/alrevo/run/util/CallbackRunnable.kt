/*
 * Wraps a Kotlin lambda as a Runnable so Thread and Handler accept it.
 */
package com.alrevo.run.util

class CallbackRunnable(private val callback: () -> Unit) : Runnable {
    override fun run() {
        callback.invoke()
    }
}
