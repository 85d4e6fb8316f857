/*
 * Rebuilds a circular clip path from the current size and padding on every draw, then draws the
 * picture through it.
 */
package com.alrevo.run.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.ImageView

/**
 * ImageView whose picture is clipped to the largest circle that fits inside its padding.
 */
class CircleImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    private val clip = Path()

    override fun onDraw(canvas: Canvas) {
        val w = width - paddingLeft - paddingRight
        val h = height - paddingTop - paddingBottom
        clip.reset()
        // Centre of the padded area, radius half its shorter side: 200 by 100 px of content gives
        // a circle of radius 50 px.
        clip.addCircle(paddingLeft + w / 2f, paddingTop + h / 2f, Math.min(w, h) / 2f, Path.Direction.CW)
        // save and restore limit the clip to the superclass drawing, so anything drawn on this
        // canvas afterwards is not clipped.
        canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restore()
    }
}
