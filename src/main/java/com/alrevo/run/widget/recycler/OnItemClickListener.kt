/*
 * Feeds every intercepted touch to one lazily created GestureDetector and maps each recognized
 * gesture to the view holder under the touch point, then to the matching abstract callback.
 */
package com.alrevo.run.widget.recycler

import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent

/**
 * Touch listener for a RecyclerView that reports taps, double taps and long presses on its items.
 */
abstract class OnItemClickListener : RecyclerView.OnItemTouchListener {

    private var detector: GestureDetector? = null

    abstract fun onItemClick(vh: RecyclerView.ViewHolder, position: Int)
    abstract fun onItemLongClick(vh: RecyclerView.ViewHolder, position: Int)
    abstract fun onItemDoubleClick(vh: RecyclerView.ViewHolder, position: Int)

    /**
     * Created on the first event and kept, so it stays bound to the RecyclerView passed that first
     * time.
     */
    private fun detector(rv: RecyclerView): GestureDetector = detector ?: GestureDetector(rv.context,
            object : GestureDetector.SimpleOnGestureListener() {
                private fun holder(e: MotionEvent) = rv.findChildViewUnder(e.x, e.y)?.let { rv.getChildViewHolder(it) }

                // Fires only after the double-tap timeout passes, so a double tap reports
                // onItemDoubleClick without a preceding onItemClick.
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    val vh = holder(e) ?: return false
                    // adapterPosition may be RecyclerView.NO_POSITION while the adapter has
                    // pending changes.
                    onItemClick(vh, vh.adapterPosition)
                    return true
                }

                override fun onDoubleTap(e: MotionEvent): Boolean {
                    val vh = holder(e) ?: return false
                    onItemDoubleClick(vh, vh.adapterPosition)
                    return true
                }

                override fun onLongPress(e: MotionEvent) {
                    val vh = holder(e) ?: return
                    onItemLongClick(vh, vh.adapterPosition)
                }
            }).also { detector = it }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        detector(rv).onTouchEvent(e)
        // Never intercepts, so scrolling and child touches carry on as usual.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
