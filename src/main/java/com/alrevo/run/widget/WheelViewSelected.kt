package com.alrevo.run.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * Scrolling wheel of text items with offset empty rows above and below, so offset*2+1 rows show
 * and the middle one is selected. selectedIndex and the listener's index count the offset rows
 * too (the first item is at index offset); setSeletion takes a position in the items.
 */
class WheelViewSelected(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {

    open class OnWheelViewListener {
        open fun onSelected(index: Int, item: String) {
        }
    }

    private val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val itemHeight = (40 * resources.displayMetrics.density).toInt()
    private var items: List<String> = emptyList()
    private var offset = 1
    private var listener: OnWheelViewListener? = null

    var selectedIndex = 1
        private set

    init {
        isVerticalScrollBarEnabled = false
        addView(column)
    }

    fun setOffset(offset: Int) {
        this.offset = offset
    }

    fun setItems(list: List<String>) {
        items = ArrayList(list)
        column.removeAllViews()
        val rows = ArrayList<String>()
        repeat(offset) { rows.add("") }
        rows.addAll(items)
        repeat(offset) { rows.add("") }
        for (row in rows) {
            column.addView(TextView(context).apply {
                text = row
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight))
        }
        layoutParams?.let {
            it.height = itemHeight * (offset * 2 + 1)
            layoutParams = it
        }
        select(offset, false)
    }

    fun setSeletion(position: Int) {
        post { select(position + offset, false) }
    }

    fun setOnWheelViewListener(listener: OnWheelViewListener) {
        this.listener = listener
    }

    private fun select(index: Int, notify: Boolean) {
        selectedIndex = Math.max(offset, Math.min(index, offset + items.size - 1))
        scrollTo(0, (selectedIndex - offset) * itemHeight)
        for (i in 0 until column.childCount) {
            (column.getChildAt(i) as TextView).setTextColor(if (i == selectedIndex) Color.BLACK else Color.GRAY)
        }
        if (notify && items.isNotEmpty()) listener?.onSelected(selectedIndex, items[selectedIndex - offset])
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val handled = super.onTouchEvent(ev)
        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            // Settles on the row nearest to the middle once the finger lifts.
            post { select(offset + Math.round(scrollY.toFloat() / itemHeight), true) }
        }
        return handled
    }

    override fun fling(velocityY: Int) {
        // No fling: the wheel settles on the row nearest to where the finger lifted.
    }
}
