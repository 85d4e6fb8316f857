package com.alrevo.run.widget

import android.content.Context
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView

/**
 * Single-line TextView that shrinks its text size, down to a third of the size set in the layout,
 * until the text fits its width.
 */
class AutoResizeTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    private val maxSize = textSize

    init {
        setSingleLine()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        fit(width)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw) fit(w)
    }

    private fun fit(viewWidth: Int) {
        val available = viewWidth - paddingLeft - paddingRight
        // maxSize is still 0 while the superclass constructor sets the first text.
        if (available <= 0 || maxSize == 0f) return
        val text = text.toString()
        val paint = TextPaint(paint)
        var size = maxSize
        paint.textSize = size
        while (size > maxSize / 3 && paint.measureText(text) > available) {
            size -= 1f
            paint.textSize = size
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }
}
