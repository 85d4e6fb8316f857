package com.alrevo.run.running

import android.support.v7.widget.RecyclerView
import android.view.ViewTreeObserver
import com.alrevo.run.model.RunRecordSummay.RunRecordItem

/**
 * Once the month grid is laid out, scrolls to the month of the record header shown and marks it
 * selected; it runs once.
 */
class HeaderScrollListener(private val view: RecyclerView, private val item: RunRecordItem) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val position = item.month - 1
        if (position < 0 || position >= view.adapter.itemCount) return
        view.scrollToPosition(position)
        view.findViewHolderForAdapterPosition(position)?.itemView?.isSelected = true
    }
}
