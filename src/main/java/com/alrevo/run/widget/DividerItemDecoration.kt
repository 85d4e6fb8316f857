/*
 * Reserves space under each list row and paints a filled rectangle into it. The adapter's item
 * count decides which row is last and gets neither.
 */
package com.alrevo.run.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A line of the given height and colour below every item of a vertical list except the last.
 */
class DividerItemDecoration(private val height: Int, color: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // last is itemCount - 1, or -1 with no adapter. With 5 items, positions 0 to 3 get height
        // px of space below them and position 4 gets none.
        val last = parent.adapter?.itemCount?.minus(1) ?: -1
        outRect.set(0, 0, 0, if (parent.getChildAdapterPosition(view) < last) height else 0)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val last = parent.adapter?.itemCount?.minus(1) ?: -1
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) >= last) continue
            // The bar begins at the child's bottom edge, inside the space reserved in
            // getItemOffsets. It spans the list's width less its horizontal padding.
            val top = child.bottom.toFloat()
            canvas.drawRect(parent.paddingLeft.toFloat(), top,
                    (parent.width - parent.paddingRight).toFloat(), top + height, paint)
        }
    }
}
