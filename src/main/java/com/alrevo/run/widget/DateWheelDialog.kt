/*
 * Shows a bottom dialog with year, month and day wheels backed by the years, months and days
 * lists, and returns the chosen date as a Calendar. Year and month changes post a delayed message
 * to updateHandler, which rebuilds days for the selected month and keeps the day index in range.
 * setDate positions all three wheels from a formatted string, and the done button reads the wheel
 * indices back into a Calendar for the listener.
 */
package com.alrevo.run.widget

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import ben.upsilon.pickerview.WheelView
import ben.upsilon.pickerview.b_2
import ben.upsilon.pickerview.d_2
import com.alrevo.run.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 时间选择器控件
 */
class DateWheelDialog(mContext: Activity, listener: (Calendar) -> Unit) : Dialog(mContext, R.style.AppDialog_tans_Bottom) {

    /**
     * VISIBLE_ITEMS is the row count given to each wheel; MSG_UPDATE_DAYS is the only message code
     * updateHandler acts on.
     */
    companion object {
        private val VISIBLE_ITEMS = 5

        private val MSG_UPDATE_DAYS = 12
    }

    private val activity: Activity

    private val years = ArrayList<String>()
    private val months = ArrayList<String>()
    private val days = ArrayList<String>()

    /**
     * setDate both formats today and parses input with this pattern, so callers must pass dates in
     * the same form.
     */
    private val dateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)

    /**
     * Bound to the main looper, and it ignores messages that arrive after the dialog has been
     * dismissed.
     */
    private val updateHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (!this@DateWheelDialog.isShowing) {
                return
            }
            when (msg.what) {
                MSG_UPDATE_DAYS -> {

                    val selectedYear = years[yearWheel.currentItem]
                    val selectedDay = dayWheel.currentItem

                    val calendar = Calendar.getInstance()
                    calendar.set(Calendar.YEAR, selectedYear.toInt())
                    // The month wheel index is 0-based like Calendar.MONTH, because months holds
                    // 1..12 in order.
                    calendar.set(Calendar.MONTH, monthWheel.currentItem)
                    // Day 1 is set first so that a lenient Calendar still on today's 31st does not
                    // roll into the next month before getActualMaximum is read.
                    calendar.set(Calendar.DAY_OF_MONTH, 1)
                    val maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)

                    val adapterDays = Array<String>(maxDays) { (it + 1).toString() }
                    days.clear()
                    days.addAll(adapterDays)

                    // A day index past the new month's end is clamped to its last day: index 30
                    // (the 31st) becomes 29 in a 30-day month.
                    if (selectedDay >= maxDays) {
                        dayWheel.a(true)
                        dayWheel.a(maxDays - 1, true)
                    } else {
                        dayWheel.a(true)
                        dayWheel.a(selectedDay, true)
                    }

                }
            }
        }
    }

    private var yearAdapter: b_2? = null
    private var monthAdapter: b_2? = null
    private var dayAdapter: b_2? = null

    init {
        activity = mContext
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setGravity(Gravity.BOTTOM)
        window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))

        val contentView = layoutInflater.inflate(R.layout.dialog_city_picker, null)
        val window = activity.windowManager
        val width = window.defaultDisplay.width
        super.setContentView(contentView, LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT))

        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        // Eighty labels, with index 0 being the current year minus 79 and index 79 the current
        // year.
        years.addAll(Array<String>(80) { (currentYear - 80 + it + 1).toString() })
        months.addAll(Array<String>(12) { (it + 1).toString() })
        // Placeholder of 30 days until setDate or the first year or month change recomputes the real count.
        days.addAll(Array<String>(30) { (it + 1).toString() })

        // initWheels must run here, before setDate or any handler reads the lateinit wheels it
        // assigns.
        initWheels()

        findViewById<View>(R.id.dialog_city_picker_done).setOnClickListener {
            val date = Calendar.getInstance()
            val selectedYear = years[yearWheel.currentItem].toInt()
            val selectedMonth = monthWheel.currentItem
            // Wheel indices are 0-based while days start at 1, hence the +1; Calendar.getInstance
            // keeps the current time of day in the result.
            val selectedDay = dayWheel.currentItem + 1
            date.set(Calendar.YEAR, selectedYear)
            date.set(Calendar.MONTH, selectedMonth)
            date.set(Calendar.DAY_OF_MONTH, selectedDay)
            listener(date)
            dismiss()
        }

        findViewById<View>(R.id.dialog_city_picker_cancel).setOnClickListener { dismiss() }
    }

    /**
     * An empty string selects today; any other value must match dateFormat, otherwise parse throws
     * ParseException. Days are rebuilt for the parsed month before the day index is set, so the
     * 31st is reachable even when the placeholder list has 30 entries.
     */
    fun setDate(day: String) {
        val calendar = Calendar.getInstance()
        val sDate = if (day.length == 0) dateFormat.format(calendar.time) else day
        calendar.time = dateFormat.parse(sDate)
        yearWheel.currentItem = years.indexOf(calendar.get(Calendar.YEAR).toString())
        monthWheel.currentItem = calendar.get(Calendar.MONTH)
        val maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        days.clear()
        days.addAll(Array<String>(maxDays) { (it + 1).toString() })
        dayWheel.a(true)
        dayWheel.currentItem = calendar.get(Calendar.DAY_OF_MONTH) - 1
    }

    lateinit var yearWheel: WheelView
    lateinit var monthWheel: WheelView
    lateinit var dayWheel: WheelView

    /**
     * 初始化Wheels
     */
    private fun initWheels() {
        yearWheel = findViewById<View>(R.id.wv_opt1) as WheelView
        monthWheel = findViewById<View>(R.id.wv_opt2) as WheelView
        dayWheel = findViewById<View>(R.id.wv_opt3) as WheelView

        // Each override pair reports a list's size and its label at an index with a suffix; they
        // read the lists on every call, so clearing and refilling days needs no new object.
        yearAdapter = object : b_2(activity, R.layout.item_wheel_opts_text) {
            override fun a(): Int {
                return years.size
            }

            override fun a(index: Int): CharSequence {
                return "" + years[index] + "年"
            }

        }
        monthAdapter = object : b_2(activity, R.layout.item_wheel_opts_text) {
            override fun a(): Int {
                return months.size
            }

            override fun a(index: Int): CharSequence {
                return "" + months[index] + "月"
            }

        }
        dayAdapter = object : b_2(activity, R.layout.item_wheel_opts_text) {
            override fun a(): Int {
                return days.size
            }

            override fun a(index: Int): CharSequence {
                return "" + days[index] + "日"
            }

        }

        yearWheel.setViewAdapter(yearAdapter)
        yearWheel.setCyclic(false)
        yearWheel.setVisibleItems(VISIBLE_ITEMS)

        monthWheel.setViewAdapter(monthAdapter)
        monthWheel.setCyclic(false)
        monthWheel.setVisibleItems(VISIBLE_ITEMS)

        dayWheel.setViewAdapter(dayAdapter)
        dayWheel.setCyclic(false)
        dayWheel.setVisibleItems(VISIBLE_ITEMS)

        val scrollListener = WheelScrollListener
        yearWheel.a(scrollListener)
        monthWheel.a(scrollListener)
        dayWheel.a(scrollListener)
        yearWheel.a(object : d_2 {

            override fun a(wheel: WheelView, oldValue: Int, newValue: Int) {
                // Removing the pending message first debounces rapid changes: several within 50 ms
                // produce one day refresh.
                updateHandler.removeMessages(MSG_UPDATE_DAYS)
                val message = Message.obtain()
                message.what = MSG_UPDATE_DAYS
                updateHandler.sendMessageDelayed(message, 50)
            }
        })
        monthWheel.a(object : d_2 {

            override fun a(wheel: WheelView, oldValue: Int, newValue: Int) {
                updateHandler.removeMessages(MSG_UPDATE_DAYS)
                val message = Message.obtain()
                message.what = MSG_UPDATE_DAYS
                updateHandler.sendMessageDelayed(message, 50)
            }
        })
    }
}
