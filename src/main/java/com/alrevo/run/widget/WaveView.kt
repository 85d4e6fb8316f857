/*
 * circles holds the start time in ms of each ripple. While running, the spawn runnable reposts
 * itself every 16 ms, adds a new start time once at least speed ms have passed since the last, and
 * invalidates. onDraw turns each start time into a fraction of duration, drops those at 1 or more,
 * passes the rest through the interpolator and draws a circle whose radius and alpha follow that
 * value. stop, also called on detach, clears everything.
 */
package com.alrevo.run.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

/**
 * Ripples: while running, a new circle starts every speed ms at the centre and grows to the edge
 * of the view within duration ms, fading out as it grows.
 */
class WaveView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = resources.displayMetrics.density
    }
    private var duration = 2000L
    private var speed = 500
    private var interpolator: Interpolator = LinearInterpolator()
    private val circles = ArrayList<Long>()
    private var running = false
    private var lastStart = 0L

    private val spawn = object : Runnable {
        override fun run() {
            if (!running) return
            val now = System.currentTimeMillis()
            // With speed 500 and duration 2000, at most four circles are alive at once.
            if (now - lastStart >= speed) {
                circles.add(now)
                lastStart = now
            }
            invalidate()
            // The redraw runs about every 16 ms, so ripples grow smoothly between spawns.
            postDelayed(this, 16)
        }
    }

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    fun setSpeed(speed: Int) {
        this.speed = speed
    }

    fun setStyle(style: Paint.Style) {
        paint.style = style
    }

    fun setColor(color: Int) {
        // setColor also replaces the paint's alpha, which onDraw uses as the base alpha.
        paint.color = color
    }

    fun setInterpolator(interpolator: Interpolator) {
        this.interpolator = interpolator
    }

    fun start() {
        // Stops a second self-posting loop from being started.
        if (running) return
        running = true
        post(spawn)
    }

    fun stop() {
        running = false
        removeCallbacks(spawn)
        circles.clear()
        invalidate()
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val now = System.currentTimeMillis()
        // Half the shorter side, so circles stay inside the view.
        val maxRadius = Math.min(width, height) / 2f
        // Each circle overwrites the paint's alpha, so the base is saved here and restored after
        // the loop. With base 255 and an interpolated value of 0.25, a circle gets alpha 191 and a
        // quarter of maxRadius.
        val alpha = paint.alpha
        val iterator = circles.iterator()
        while (iterator.hasNext()) {
            val fraction = (now - iterator.next()).toFloat() / duration
            if (fraction >= 1f) {
                iterator.remove()
                continue
            }
            val value = interpolator.getInterpolation(fraction)
            paint.alpha = ((1f - value) * alpha).toInt()
            canvas.drawCircle(width / 2f, height / 2f, value * maxRadius, paint)
        }
        paint.alpha = alpha
    }
}
