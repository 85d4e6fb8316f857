/*
 * Draws a divider drawable between the items of a RecyclerView laid out in one direction: under
 * each item in vertical lists and to the right of each item in horizontal ones. getItemOffsets
 * reserves the divider's intrinsic height or width after every item. onDraw then paints the
 * drawable into that gap for each attached child except the last one. The orientation is checked
 * at construction and can be changed later through setOrientation.
 */
package com.alrevo.run.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * 分割线
 */
class ListDividerDecoration(
    context: Context,
    orientation: Int,
    drawableRes: Int,
    private val inset: Int) : RecyclerView.ItemDecoration() {
    /**
     * Holds one of the two LinearLayoutManager constants; the constructor parameter of the same
     * name goes through setOrientation, so the same check applies to it.
     */
    private var orientation: Int = 0
    private val divider: Drawable = context.resources.getDrawable(drawableRes)
    private val paint: Paint = Paint()

    init {
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        // The paint only fills the full-width band behind an inset divider, and with a transparent
        // colour that band leaves the list background showing.
        paint.color = context.resources.getColor(android.R.color.transparent)
        setOrientation(orientation)
    }

    fun setOrientation(orientation: Int) {
        require(!(orientation != HORIZONTAL && orientation != VERTICAL)) { "invalid orientation" }
        this.orientation = orientation
    }

    override fun onDraw(c: Canvas, parent: RecyclerView) {
        if (orientation == VERTICAL) {
            drawVertical(c, parent)
        } else {
            drawHorizontal(c, parent)
        }
    }

    private fun drawVertical(canvas: Canvas, view: RecyclerView) {
        val left: Int = view.paddingLeft
        val right: Int = view.width - view.paddingRight
        // Subtracting two makes the last index childCount - 2, so the last attached child gets no
        // divider; with 5 children the loop covers indices 0..3, and with one child the value is
        // -1 and nothing is drawn.
        val childCount: Int = view.childCount - 1 - 1
        if (childCount >= 0) {
            (0..childCount).forEach {
                val child: View = view.getChildAt(it)
                val params: RecyclerView.LayoutParams = child.layoutParams as RecyclerView.LayoutParams
                // The divider starts below the child's bottom margin and is as tall as the
                // drawable's intrinsic height, which is the space getItemOffsets reserved.
                val top: Int = child.bottom + params.bottomMargin
                val bottom: Int = top + divider.intrinsicHeight
                if (inset > 0) {
                    canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
                    divider.setBounds(left + inset, top, right - inset, bottom)
                } else {
                    divider.setBounds(left, top, right, bottom)
                }
                divider.draw(canvas)
            }
        }
    }

    private fun drawHorizontal(canvas: Canvas, view: RecyclerView) {
        val top: Int = view.paddingTop
        val bottom: Int = view.height - view.paddingBottom
        val childCount: Int = view.childCount - 1 - 1
        if (childCount >= 0) {
            (0..childCount).forEach {
                val child: View = view.getChildAt(it)
                val params: RecyclerView.LayoutParams = child.layoutParams as RecyclerView.LayoutParams
                val left: Int = child.right + params.rightMargin
                val right: Int = left + divider.intrinsicWidth
                divider.setBounds(left, top, right, bottom)
                divider.draw(canvas)
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, divider.intrinsicHeight)
        } else {
            outRect.set(0, 0, divider.intrinsicWidth, 0)
        }
    }

    companion object {
        private const val HORIZONTAL = LinearLayoutManager.HORIZONTAL
        val VERTICAL = LinearLayoutManager.VERTICAL
    }
}
