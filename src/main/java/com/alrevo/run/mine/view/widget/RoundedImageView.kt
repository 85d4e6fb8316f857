package com.alrevo.run.mine.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.widget.ImageView

/**
 * ImageView whose picture is clipped to its bounds with 8dp rounded corners; any scale type.
 */
class RoundedImageView(context: Context) : ImageView(context) {

    private val clip = Path()
    private val bounds = RectF()
    private val radius = 8 * resources.displayMetrics.density

    override fun onDraw(canvas: Canvas) {
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        clip.reset()
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restore()
    }
}
