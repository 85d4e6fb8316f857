package com.alrevo.run.mine.view.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

/**
 * Draws its text in textColor on a rounded badge of backgroundColor, a little wider than the text.
 */
class RoundedBackgroundSpan(private val textColor: Int, private val backgroundColor: Int) : ReplacementSpan() {

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
            (paint.measureText(text, start, end) + paint.textSize).toInt()

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int,
                      x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val padding = paint.textSize / 2
        val rect = RectF(x, top.toFloat(), x + paint.measureText(text, start, end) + 2 * padding, bottom.toFloat())
        paint.color = backgroundColor
        canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, paint)
        paint.color = textColor
        canvas.drawText(text, start, end, x + padding, y.toFloat(), paint)
    }
}
