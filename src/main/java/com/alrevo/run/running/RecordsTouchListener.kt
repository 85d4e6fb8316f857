package com.alrevo.run.running

import android.support.v7.widget.RecyclerView
import android.view.MotionEvent

/**
 * Touch listener of the run record list; it lets every touch through to the rows.
 */
class RecordsTouchListener : RecyclerView.OnItemTouchListener {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = false

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
