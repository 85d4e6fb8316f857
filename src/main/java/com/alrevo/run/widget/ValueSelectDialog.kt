/*
 * Builds a bottom dialog listing string values in a vertical RecyclerView; callers chain
 * setTitleText, setValues and scrollToValue, each of which returns the same dialog.
 */
package com.alrevo.run.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.adapter.SelectValueAdapter
import com.alrevo.run.base.dialog.BottomDialog

class ValueSelectDialog(context: Context) : BottomDialog(context) {

    /**
     * Starts with no items and a no-op callback; setValues later swaps in the real list and
     * selection handler.
     */
    private val adapter = SelectValueAdapter(arrayOf()) {}

    init {
        applyBottomLayout()
        inflateContent(R.layout.dialog_value_sel)
        (contentView?.findViewById(R.id.rv_value) as RecyclerView).layoutManager = LinearLayoutManager(context)
    }

    /**
     * Kotlin runs initializers in declaration order, so by this point the list view exists and the
     * adapter property is set.
     */
    init {
        (contentView?.findViewById(R.id.rv_value) as RecyclerView).adapter = adapter

    }

    fun setTitleText(title: String): ValueSelectDialog =
            this.apply { (contentView?.findViewById(R.id.txt_value_title) as TextView).text = title }

    fun setValues(values: Array<String>, onSelect: (String) -> Unit): ValueSelectDialog =
            this.apply { adapter.updateItems(values, onSelect) }

    // Scrolls so that the selected value is not at the very top of the list
    fun scrollToValue(position: Int): ValueSelectDialog {
        // Positions above 2 are shifted up by two, e.g. 5 scrolls to 3, while 2 stays 2.
        var pos = position
        if(pos >2){
            pos -= 2
        }
        (contentView?.findViewById(R.id.rv_value) as RecyclerView).layoutManager.scrollToPosition(pos)
        return this
    }

}
