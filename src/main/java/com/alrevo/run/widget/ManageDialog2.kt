package com.alrevo.run.widget

import android.app.AlertDialog
import android.content.Context
import com.alrevo.run.R

/**
 * Picks how many days an event lasts: one, three or seven.
 */
class ManageDialog2(private val context: Context, private val listener: (Int) -> Unit) {

    private val days = intArrayOf(1, 3, 7)

    fun show() {
        val labels = days.map { context.getString(R.string.day_format, it) }.toTypedArray()
        AlertDialog.Builder(context)
                .setItems(labels) { _, which -> listener(days[which]) }
                .show()
    }
}
