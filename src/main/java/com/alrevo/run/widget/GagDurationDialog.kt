package com.alrevo.run.widget

import android.app.AlertDialog
import android.content.Context

/**
 * Picks how long a member is gagged; the listener gets the duration in minutes.
 */
class GagDurationDialog(private val context: Context, private val listener: (Int) -> Unit) {

    private val minutes = intArrayOf(10, 60, 12 * 60, 24 * 60)
    private val labels = arrayOf("10分钟", "1小时", "12小时", "1天")

    fun show() {
        AlertDialog.Builder(context)
                .setItems(labels) { _, which -> listener(minutes[which]) }
                .show()
    }
}
