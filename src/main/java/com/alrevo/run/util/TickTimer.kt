package com.alrevo.run.util

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Counts time on the main thread and reports it every interval ms. start() counts from zero,
 * pause() holds the count, resume() goes on from it; each callback gets the time counted so far.
 */
abstract class TickTimer(private val interval: Long) {
    private val handler = Handler(Looper.getMainLooper())
    private var counted = 0L
    private var startedAt = 0L
    private var running = false
    private val tick = object : Runnable {
        override fun run() {
            if (running) {
                onTick(time())
                handler.postDelayed(this, interval)
            }
        }
    }

    private fun time() = counted + if (running) SystemClock.elapsedRealtime() - startedAt else 0L

    private fun run() {
        startedAt = SystemClock.elapsedRealtime()
        running = true
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, interval)
    }

    private fun hold() {
        counted = time()
        running = false
        handler.removeCallbacks(tick)
    }

    fun start() {
        counted = 0L
        run()
        onStart(0L)
    }

    fun resume() {
        if (!running) {
            run()
            onResume(counted)
        }
    }

    fun pause() {
        if (running) {
            hold()
            onPause(counted)
        }
    }

    fun stop() {
        hold()
        onStop(counted)
    }

    fun cancel() {
        running = false
        handler.removeCallbacks(tick)
    }

    abstract fun onTick(timerBase: Long)
    open fun onStart(timerBase: Long) {}
    open fun onResume(timerBase: Long) {}
    open fun onPause(timerBase: Long) {}
    open fun onStop(timerBase: Long) {}
}
