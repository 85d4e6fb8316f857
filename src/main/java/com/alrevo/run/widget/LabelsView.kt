/*
 * Creates one TextView chip per label and places the chips itself in a flow layout. onMeasure and
 * onLayout walk the children with the same wrapping rule. So when the parent grants the measured
 * width, the rows laid out match the rows measured. Both use space as the gap between chips and
 * between rows.
 */
package com.alrevo.run.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

/**
 * Shows each label as a small text chip, laid out left to right and wrapping to a new row when a
 * chip no longer fits.
 */
class LabelsView(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    /**
     * 6 dp in pixels, for example 18 px at density 3. The value also sets each chip's padding.
     */
    private val space = (6 * resources.displayMetrics.density).toInt()

    /**
     * selected marks every chip as selected, so a state-list background or colour shows that.
     */
    fun setLabels(labels: List<String>, selected: Boolean = false) {
        // Old chips are removed on every call, so new labels replace the old ones rather than
        // adding to them.
        removeAllViews()
        for (label in labels) {
            addView(TextView(context).apply {
                text = label
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                setPadding(space, space / 2, space, space / 2)
                // The same selected state goes to every chip in this call.
                isSelected = selected
            })
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Under an UNSPECIFIED width spec this size may be 0, and then each chip after the first
        // starts a new row.
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        var usedWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // A chip wraps only when it is not first in its row. So a chip wider than the row
            // takes a row of its own instead of wrapping again.
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight + space
                rowHeight = 0
            }
            x += child.measuredWidth + space
            // x carries a trailing gap, which is taken off before it counts toward the widest row:
            // chips of 40 and 50 px with 6 px space give 96.
            usedWidth = Math.max(usedWidth, x - space)
            rowHeight = Math.max(rowHeight, child.measuredHeight)
        }
        // The wanted height is every finished row plus its gap, then the last row. resolveSize
        // keeps both sizes within the parent's limits.
        setMeasuredDimension(resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec),
                resolveSize(y + rowHeight + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Uses the final width rather than the measure spec, so chips wrap in the same places only
        // when that width equals the measured one.
        val maxWidth = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight + space
                rowHeight = 0
            }
            // Each chip sits at the top of its row, so a shorter chip is not centred against a
            // taller neighbour.
            child.layout(paddingLeft + x, paddingTop + y,
                    paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight)
            x += child.measuredWidth + space
            rowHeight = Math.max(rowHeight, child.measuredHeight)
        }
    }
}
