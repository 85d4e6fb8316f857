/*
 * Shows a bottom dialog whose month wheel lists twelve months starting at the current one, and
 * whose day wheel lists the days getCalendarDays returns for the chosen month. Picking a month
 * refills the day wheel and sets the year title, counting months before the current one as next
 * year. Done maps both wheel positions back through month and dayslist, then hands year, 1-based
 * month and day to the listener.
 */
package com.alrevo.run.widget

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.alrevo.run.R
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

class  CaseDateDialog (mContext: Activity, listener: (Int, Int, Int) -> Unit ) : Dialog(mContext, R.style.AppDialog_tans_Bottom) {

    private val activity: Activity

    init {
        activity = mContext
        // Android requires requestFeature before any content is set, so this must stay ahead of
        // setContentView below.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setGravity(Gravity.BOTTOM)
        window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))

        val contentView = layoutInflater.inflate(R.layout.dialog_cases_running, null)
        val window = activity.windowManager
        val width = window.defaultDisplay.width
        super.setContentView(contentView, LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT))

        val month = ArrayList<Int>()
        val dayslist = ArrayList<Int>()
        val monthlist = ArrayList<String>()
        val daylist = ArrayList<String>()

        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val currentMonth = calendar.get(Calendar.MONTH)

        // Calendar months are 0-based, so +1 gives the 1-based month getCalendarDays expects; it
        // subtracts 1 again internally.
        val days = getCalendarDays(year, currentMonth+1, 7)

        dayslist.addAll(days)

        var monthStart = currentMonth
        // In October currentMonth is 9, so the loop adds 10, 11 and 12, then wraps 13..21 to 1..9,
        // giving twelve entries.
        while (month.size < 12){
            monthStart++
            if (monthStart<=12){
                month.add(monthStart)
                monthlist.add(monthStart.toString()+"月")}
            else {
                val j = monthStart-12
                month.add(j)
                monthlist.add(j.toString()+"月")
            }
        }
        daylist.clear()
        for (j in dayslist){
            daylist.add(j.toString()+"日")
        }

        val yearMonthWheel = findViewById<View>(R.id.dialog_cases_running_month) as WheelViewSelected
        val yearText = findViewById<View>(R.id.dialog_cases_running_title) as TextView
        val monthDayWheel = findViewById<View>(R.id.dialog_cases_running_day) as WheelViewSelected

        yearMonthWheel.setItems(monthlist)
        yearMonthWheel.setOffset(1)
        monthDayWheel.setItems(daylist)
        monthDayWheel.setOffset(1)
        yearMonthWheel.setOnWheelViewListener(object : WheelViewSelected.OnWheelViewListener(){
            override fun onSelected(index: Int, item: String) {
                // The -1 matches the offset of 1 given to both wheels; the done handler subtracts
                // it the same way.
                val newmonth = month[index-1]
                // Months below the current 1-based month have wrapped into next year: in October,
                // picking 3 gives 3 < 10 and so year+1.
                if (newmonth < (currentMonth+1)){
                    dayslist.clear()
                    dayslist.addAll(getCalendarDays(year+1, newmonth, 7))
                    yearText.text = (year+1).toString()+"年"


                }
                else{
                    dayslist.clear()
                    dayslist.addAll(getCalendarDays(year, newmonth, 7))
                    yearText.text = year.toString()+"年"

                }
                daylist.clear()
                for (j in dayslist){
                    daylist.add(j.toString()+"日")
                }
                monthDayWheel.setItems(daylist)

                // The new list can have a different length, so the selection returns to its first
                // entry.
                monthDayWheel.setSeletion(0)

            }
        })



        findViewById<View>(R.id.dialog_cases_running_done).setOnClickListener {
            val newyear = month[yearMonthWheel.selectedIndex-1]
            val newday =  dayslist[monthDayWheel.selectedIndex-1]
            if (newyear < (currentMonth+1))
                listener(year+1, newyear, newday)
            else
                listener(year, newyear, newday)
            dismiss()
        }

        findViewById<View>(R.id.dialog_cases_running_cancle).setOnClickListener { dismiss() }

    }


    /**
     * Returns the days of a 1-based month that fall on one weekday: it takes the weekday of the
     * 1st, derives a first candidate preStart, steps by 7 and keeps values within 1..maxDay. With
     * preWeek 7 these are Sundays: a month starting on Wednesday gives assumeDay 3, preStart 5,
     * and days 5, 12, 19, 26.
     */
    fun getCalendarDays(year: Int, month: Int, preWeek: Int): ArrayList<Int> {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month-1)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        val assumeDay = calendar.get(Calendar.DAY_OF_WEEK)-1
        val preStart = preWeek - assumeDay + 1
        val maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val days = ArrayList<Int>()
        var preholdDay = -1
        var holdDay = 4

        // j starts at -1 so that a month beginning on Sunday, where preStart is 8, still yields
        // day 1.
        for (j in preholdDay .. holdDay){
            val i = preStart + j*7
            if (i<1 || i>maxDay) continue
            days.add(i)
        }
        return days
    }


}
