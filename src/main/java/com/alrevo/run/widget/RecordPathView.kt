/*
 * setPath stores a RouteTrack and starts a ValueAnimator from 0 to the track's total length over
 * its duration. Each frame stores the animated length in drawnLength and redraws. onDraw walks the
 * segments in order, spending drawnLength: whole segments are drawn in full with their own shader,
 * and the segment where it runs out is cut with PathMeasure. When the animator ends, the listener
 * is called if one is set.
 */
package com.alrevo.run.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.view.View
import com.alrevo.run.util.RouteTrack

/**
 * Draws a RouteTrack segment by segment, each in its own gradient, growing from start to end over
 * the track's duration; the listener hears when the whole route is drawn.
 */
class RecordPathView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface OnAnimEndListener {
        fun onAnimEnd()
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        strokeWidth = 4 * resources.displayMetrics.density
    }
    /**
     * Reused for the partial segment on every frame, so it is reset before each use.
     */
    private val part = Path()
    private var track: RouteTrack? = null
    private var totalLength = 0f
    private var drawnLength = 0f
    private var listener: OnAnimEndListener? = null

    fun setOnAnimEnd(listener: OnAnimEndListener) {
        this.listener = listener
    }

    fun setPath(track: RouteTrack) {
        this.track = track
        // getTotalLength also works out the track's duration.
        totalLength = track.totalLength
        ValueAnimator.ofFloat(0f, totalLength).apply {
            duration = track.duration
            addUpdateListener {
                // The animated value is a Float because the animator was made with ofFloat.
                drawnLength = it.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    listener?.onAnimEnd()
                }
            })
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // left is the length still to draw. With drawnLength 150 over segments of 100 and 80, the
        // first is drawn whole and the first 50 of the second, then left becomes -30 and the loop
        // stops.
        var left = drawnLength
        // With no track set yet, onDraw returns without drawing.
        for (segment in track?.segments ?: return) {
            if (left <= 0f) break
            paint.shader = segment.shader
            if (left >= segment.length) {
                canvas.drawPath(segment.path, paint)
            } else {
                part.reset()
                // getSegment copies the first left units of the path into part, and true starts it
                // with a moveTo.
                PathMeasure(segment.path, false).getSegment(0f, left, part, true)
                canvas.drawPath(part, paint)
            }
            left -= segment.length
        }
    }
}
