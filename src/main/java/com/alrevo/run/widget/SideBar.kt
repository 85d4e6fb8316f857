/*
 * Splits the view's height into 27 equal cells, one per entry of words, and draws each letter
 * centred in its cell. The letter at touchIndex gets the highlight colour and the rest are grey.
 * Down and move events map the finger's y to a cell and report the letter only when the cell
 * changes. setTouchIndex sets the highlight from outside without reporting.
 */
package com.alrevo.run.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Column of index letters A to Z and #. Touching or dragging over it reports the letter under the
 * finger; setTouchIndex highlights a letter.
 */
class SideBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface OnWordsChangeListener {
        fun onWordsChanged(word: String)
    }

    private val words = ('A'..'Z').map { it.toString() } + "#"
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 12 * resources.displayMetrics.scaledDensity
    }
    private var touchIndex = -1
    private var listener: OnWordsChangeListener? = null

    fun setOnWordsChangeListener(listener: OnWordsChangeListener) {
        this.listener = listener
    }

    fun setTouchIndex(word: String) {
        // A string not in words gives -1, which clears the highlight.
        val index = words.indexOf(word)
        if (index != touchIndex) {
            touchIndex = index
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val cell = height.toFloat() / words.size
        words.forEachIndexed { i, word ->
            paint.color = if (i == touchIndex) Color.parseColor("#FF6300") else Color.GRAY
            // Subtracting half of ascent plus descent puts the glyphs' vertical centre on the cell
            // centre, since ascent is negative.
            canvas.drawText(word, width / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            // y as a share of the height, scaled by 27: y = 500 in a 540 px view gives 25, which
            // is Z. coerceIn keeps drags above or below the view on the first or last entry.
            val index = (event.y / height * words.size).toInt().coerceIn(0, words.size - 1)
            if (index != touchIndex) {
                touchIndex = index
                invalidate()
                listener?.onWordsChanged(words[index])
            }
        }
        // Every event is consumed so that moves keep arriving after the down; lifting the finger
        // leaves the highlight in place.
        return true
    }
}
