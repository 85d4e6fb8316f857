/*
 * getItemOffsets reserves space above items and onDrawOver paints header views into it after the
 * children are drawn. Headers are not attached views, so each is measured and laid out by hand
 * before drawing. onDrawOver also records each drawn header in drawn and, once a listener is set,
 * hooks a gesture detector into the RecyclerView that maps taps back to those rectangles.
 */
package com.alrevo.run.widget.decoration

import android.graphics.Canvas
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Draws a section header of headerHeight above the first item of each section of a vertical list,
 * and dividerHeight between items of one section. When sticky, the header of the top section stays
 * at the top until the next header pushes it up.
 */
class StickyHeaderDecoration private constructor(private val builder: Builder) : RecyclerView.ItemDecoration() {

    /** Header rectangles drawn last, with the item position each belongs to. */
    private val drawn = ArrayList<Pair<Rect, Int>>()
    private var touchList: RecyclerView? = null

    private fun name(position: Int) = builder.callback.getHeaderName(position)

    private fun isFirst(position: Int) = position == 0 || name(position) != name(position - 1)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Items with no position or a null name get no offset and no header.
        if (position == RecyclerView.NO_POSITION || name(position) == null) return
        outRect.top = if (isFirst(position)) builder.headerHeight else builder.dividerHeight
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        listenForClicks(parent)
        drawn.clear()
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || name(position) == null) continue
            // By default the header sits in the gap that getItemOffsets reserved above the child.
            var top = child.top - builder.headerHeight
            // In sticky mode the topmost child always gets its section's header, even when it is
            // not the first of its section.
            if (builder.sticky && i == 0) {
                top = Math.max(0, top)
                // The next section's header pushes this one up as it arrives.
                val nextPosition = position + 1
                if (nextPosition < state.itemCount && isFirst(nextPosition)) {
                    // With headerHeight 40, a child whose bottom is 30 and whose next item starts
                    // a section gives min(0, 30 - 40) = -10, so the header slides 10 px up off the
                    // top.
                    top = Math.min(top, child.bottom - builder.headerHeight)
                }
            } else if (!isFirst(position)) {
                continue
            }
            // A null header view skips this item without recording a rectangle.
            val header = builder.callback.getHeaderView(position) ?: continue
            val rect = Rect(left, top, right, top + builder.headerHeight)
            header.measure(View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rect.height(), View.MeasureSpec.EXACTLY))
            header.layout(0, 0, rect.width(), rect.height())
            canvas.save()
            canvas.translate(rect.left.toFloat(), rect.top.toFloat())
            header.draw(canvas)
            canvas.restore()
            drawn.add(Pair(rect, position))
        }
    }

    private fun listenForClicks(parent: RecyclerView) {
        // Registers once per RecyclerView, and not at all when no listener is set.
        if (touchList === parent || builder.listener == null) return
        touchList = parent
        val detector = GestureDetector(parent.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                // The last matching rectangle wins, since it was drawn on top.
                val hit = drawn.lastOrNull { it.first.contains(e.x.toInt(), e.y.toInt()) } ?: return false
                builder.listener?.onClick(hit.second)
                return true
            }
        })
        parent.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            // Returning true on a header tap takes the gesture, so the item under the header does
            // not handle it.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = detector.onTouchEvent(e)
        })
    }

    /**
     * Made only through create. build passes the builder itself, so the decoration reads these
     * fields as they are; unset values mean zero heights, not sticky and no listener.
     */
    class Builder private constructor(internal val callback: SectionCallback) {
        internal var headerHeight = 0
        internal var dividerHeight = 0
        internal var sticky = false
        internal var listener: OnHeaderClickListener? = null

        fun setHeaderHeight(height: Int) = apply { headerHeight = height }
        fun setDividerHeight(height: Int) = apply { dividerHeight = height }
        fun setSticky(sticky: Boolean) = apply { this.sticky = sticky }
        fun setOnHeaderClickListener(listener: OnHeaderClickListener) = apply { this.listener = listener }
        fun build() = StickyHeaderDecoration(this)

        companion object {
            fun create(callback: SectionCallback) = Builder(callback)
        }
    }
}
