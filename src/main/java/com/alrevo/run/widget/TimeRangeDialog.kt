package com.alrevo.run.widget

import android.app.TimePickerDialog
import android.content.Context

/**
 * 24-hour time picker for one end of a time range: type 0 is the start, 1 the end. The listener
 * gets the picked hour and minute with the type given to setTime.
 */
class TimeRangeDialog(private val context: Context, private val listener: (Int, Int, Int) -> Unit) {

    private var hour = 0
    private var minute = 0
    private var type = 0

    fun setTime(hour: Int, minute: Int, type: Int) {
        this.hour = hour
        this.minute = minute
        this.type = type
    }

    fun show() {
        val pickedType = type
        TimePickerDialog(context, { _, h, m -> listener(h, m, pickedType) }, hour, minute, true).show()
    }
}
