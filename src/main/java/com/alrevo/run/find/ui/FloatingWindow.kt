/*
 * A LinearLayout that turns drags into relative movement: it keeps the last raw screen position
 * and reports each move's change to a registered handler, then reports when the finger lifts. It
 * leaves touches to its children and handles only what they don't consume.
 */
package com.alrevo.run.find.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

class FloatingWindow @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {
    private var onTouchHandler: OnTouchHandler? = null


    /**
     * Returning false never takes a gesture from the children, so drags arrive here only when no
     * child consumes them.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return false
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastRawX = event.rawX
                lastRawY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                // Raw coordinates are screen-based, so moving this view doesn't distort them; e.g.
                // down at (100,200) then move to (110,195) calls onTouchMove(10,-5), and (110,195)
                // becomes the new base.
                val offsetX = event.rawX - lastRawX
                val offsetY = event.rawY - lastRawY
                lastRawX = event.rawX
                lastRawY = event.rawY
                onTouchHandler?.onTouchMove(offsetX, offsetY)
            }
            MotionEvent.ACTION_UP -> {
                onTouchHandler?.onTouchUp()
            }
            else -> return false
        }
        // Claiming down, move and up keeps the rest of the gesture coming here; any other action,
        // such as cancel, returns false.
        return true
    }

    fun setOnTouchHandler(onTouchHandler: OnTouchHandler) {
        this.onTouchHandler = onTouchHandler
    }

    companion object {
        private var lastRawX: Float = 0.toFloat()
        private var lastRawY: Float = 0.toFloat()
    }
}
