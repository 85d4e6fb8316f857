/*
 * Shows a bottom dialog with three wheels for a year, a month and a day, and hands the chosen date
 * to a listener as a Calendar. The years, months and days lists back the three anonymous b_2
 * subclasses, which read them on every call, so rebuilding days changes what the day wheel offers.
 * Year and month change callbacks post a debounced message to handler. The handler recounts the
 * days in the selected month and moves the day wheel back inside it. setDate relies on the wheels
 * that the constructor sets up in initWheels.
 */
package com.alrevo.run.sportplan.ui.widget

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
import ben.upsilon.pickerview.e_2
import com.alrevo.run.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class YearMonthPickerDialog : Dialog {
    private val activity: Activity
    private val years = ArrayList<String>()
    private val months = ArrayList<String>()
    private val days = ArrayList<String>()
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
    lateinit var yearWheel: WheelView
    lateinit var monthWheel: WheelView
    lateinit var dayWheel: WheelView
    private lateinit var yearAdapter: b_2
    private lateinit var monthAdapter: b_2
    private lateinit var dayAdapter: b_2

    constructor(context: Activity, listener: (cal: Calendar) -> Unit) : super(context, R.style.AppDialog_tans_Bottom) {
        activity = context

        // requestFeature has to come before any content is set on the window, so it runs ahead of
        // setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setGravity(Gravity.BOTTOM)
        window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
        val view = layoutInflater.inflate(R.layout.dialog_year_month_picker, null)
        val windowManager = activity.windowManager
        val cssd = Calendar.getInstance().get(Calendar.YEAR)
        val display = windowManager.defaultDisplay
        val p = LinearLayout.LayoutParams(display.width, LinearLayout.LayoutParams.MATCH_PARENT)
        super.setContentView(view, p)

        // Builds fifty years around the current year Y, from Y-24 to Y+25; index 0 is Y-24 and
        // index 24 is Y.
        years.addAll(Array(50) { "${cssd - 25 + it + 1}" })
        months.addAll(Array(12) { "${it + 1}" })
        // Starts with 31 days for any month; the handler rebuilds this list once the year or month
        // wheel changes.
        days.addAll(Array(31) { "${it + 1}" })

        initWheels()

        findViewById<View>(R.id.dialog_city_picker_done).setOnClickListener {
            val calendar = Calendar.getInstance()
            val year = years[yearWheel.currentItem].toInt()
            // The month comes straight from the wheel index because Calendar.MONTH is zero-based
            // and months runs from 1 to 12; the day index gets one added.
            val month = monthWheel.currentItem
            val day = dayWheel.currentItem + 1
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DAY_OF_MONTH, day)

            listener(calendar)
            dismiss()
        }
    }

    fun setDate(day: String) {
        val defaultDate = if (day.isEmpty()) dateFormat.format(Calendar.getInstance().time) else day
        val calOffset = Calendar.getInstance()
        // A non-empty string must match "yyyyMMdd", the plan dates' form, or SimpleDateFormat.parse
        // throws ParseException; an empty string falls back to today.
        calOffset.time = dateFormat.parse(defaultDate)
        // Maps the parsed date onto wheel indexes: the year by its text in years, the month as the
        // zero-based Calendar month, and the day as the day of month minus one. For example, the
        // 15th of March gives month index 2 and day index 14.
        yearWheel.currentItem = years.indexOf("${calOffset[Calendar.YEAR]}")
        monthWheel.currentItem = calOffset[Calendar.MONTH]
        dayWheel.currentItem = calOffset[Calendar.DAY_OF_MONTH] - 1
    }

    fun hideDayWheel() {
        dayWheel.visibility = View.GONE
    }

    /**
     * Binds each wheel to its list, turns off cycling, shows VISIBLE_ITEMS rows and registers the
     * shared e_2 listener. Only the year and month wheels get change callbacks, since the chosen
     * day never alters a month's length.
     */
    private fun initWheels() {
        yearWheel = findViewById<View>(R.id.wv_opt1) as WheelView
        monthWheel = findViewById<View>(R.id.wv_opt2) as WheelView
        dayWheel = findViewById<View>(R.id.wv_opt3) as WheelView
        yearAdapter = object : b_2(activity, R.layout.item_wheel_opts_text) {
            override fun a(): Int = years.size
            // Each label adds a unit character to the stored number; for example, index 2 of
            // months shows "3月".
            override fun a(index: Int): CharSequence = "${years[index]}年"
        }

        monthAdapter = object : b_2(activity, R.layout.item_wheel_opts_text) {
            override fun a(): Int = months.size
            override fun a(index: Int): CharSequence = "${months[index]}月"
        }

        dayAdapter = object : b_2(activity, R.layout.item_wheel_opts_text) {
            override fun a(): Int = days.size
            override fun a(index: Int): CharSequence = "${days[index]}日"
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

        val listener = object : e_2 {
            override fun a(wv: WheelView, newValue: Int) {
                // Passes the call on only when newValue differs from the wheel's current item, so
                // repeating the current position does nothing.
                if (newValue != wv.currentItem)
                    wv.a(newValue, true, 500)
            }
        }

        yearWheel.a(listener)
        monthWheel.a(listener)
        dayWheel.a(listener)


        yearWheel.a(object : d_2 {
            override fun a(wheel: WheelView?, oldValue: Int, newValue: Int) {
                // Removing any pending message first means fast scrolling yields a single recount,
                // 50 ms after the last change.
                handler.removeMessages(UPDATE_WHAT)
                handler.sendMessageDelayed(Message.obtain().apply { what = UPDATE_WHAT }, 50)
            }
        })

        monthWheel.a(object : d_2 {
            override fun a(wheel: WheelView?, oldValue: Int, newValue: Int) {
                handler.removeMessages(UPDATE_WHAT)
                handler.sendMessageDelayed(Message.obtain().apply { what = UPDATE_WHAT }, 50)
            }
        })
    }

    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Messages that arrive after the dialog has closed are dropped.
            if (!isShowing) return
            when (msg.what) {
                UPDATE_WHAT -> {
                    //下面计算该月有多少天
                    val year = years[yearWheel.currentItem].toInt()
                    val month = monthWheel.currentItem
                    val originDay = dayWheel.currentItem
                    val calendar = Calendar.getInstance()
                    calendar.set(Calendar.YEAR, year)
                    calendar.set(Calendar.MONTH, month)
                    // Setting day 1 before reading the maximum keeps the calendar in the chosen
                    // month. Otherwise, a current date of the 31st combined with February would
                    // roll over into March.
                    calendar.set(Calendar.DATE, 1)
                    val monthLastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)//该月最大天数
                    val dayItems = Array(monthLastDay) { "${it + 1}" }
                    days.clear()
                    days.addAll(dayItems)

                    // Example: with day 31 (index 30) selected, switching to a 30-day month gives
                    // monthLastDay 30, so the wheel moves to index 29, which is day 30.
                    if (originDay >= monthLastDay) {//当前日比新月份最大日大，则跳最后一天
                        dayWheel.a(true)
                        dayWheel.a(monthLastDay - 1, true)
                    } else {//反之跳原来的日
                        dayWheel.a(true)
                        dayWheel.a(originDay, true)
                    }
                }
            }
        }
    }

    companion object {
        private val VISIBLE_ITEMS = 5
        private val UPDATE_WHAT = 12
    }
}
