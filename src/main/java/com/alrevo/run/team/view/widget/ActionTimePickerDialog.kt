/*
 * Builds a bottom-anchored dialog with three wheels for picking a day, an hour and a minute, and
 * hands the choice to the constructor's callback when the done button is tapped. The init block
 * fills the three string lists first. initWheels then binds each list to its wheel through an
 * anonymous subclass whose two overrides return the list size and the entry at an index, and gives
 * all three wheels one shared listener. The done handler reads each wheel's current index: the day
 * index is looked up in days, while hour and minute are passed as raw indices, which equal the
 * values because both lists start at zero.
 */
package com.alrevo.run.team.view.widget

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import ben.upsilon.pickerview.WheelView
import ben.upsilon.pickerview.b_2
import ben.upsilon.pickerview.e_2
import com.alrevo.run.R
import com.alrevo.run.util.DateUtils
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

class ActionTimePickerDialog(private val activity: Activity, private val listener: (date: String, hour: Int, minute: Int) -> Unit) : Dialog(activity, R.style.AppDialog_tans_Bottom) {

    lateinit var opts1: WheelView
    lateinit var opts2: WheelView
    lateinit var opts3: WheelView
    private lateinit var dayAdapter: b_2
    private lateinit var hourAdapter: b_2
    private lateinit var minuteAdapter: b_2
    private val days = ArrayList<String>()
    private val hours = ArrayList<String>()
    private val minutes = ArrayList<String>()
    private val dateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
    private var numberFormat = DecimalFormat("00")
    /**
     * Captured once at construction, so every day label is computed against this instant, not
     * against the moment the dialog is shown.
     */
    private var startTime = System.currentTimeMillis()

    init {
        // Window features must be requested before content is set, so this has to come before the
        // setContentView call below.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setGravity(Gravity.BOTTOM)
        window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))

        val view = layoutInflater.inflate(R.layout.dialog_team_action_time_picker, null)

        val wm = activity.windowManager
        val width = wm.defaultDisplay.width

        // The content width is the full width of the activity's default display in pixels.
        super.setContentView(view, LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT))

        // Indices 0 to 99 are passed with startTime, giving 100 entries; the day wheel's current
        // index later maps straight back into this list.
        days.addAll(Array(100) { DateUtils.getDateLabel(it, startTime) })
        // Each entry is one of two prefixes plus a two-digit hour that stays in 24-hour form:
        // index 3 gives the first prefix with "03", and index 13 gives the second prefix with
        // "13".
        hours.addAll(Array(24) { if (it < HOURS_PER_HALF_DAY) "上午  " + numberFormat.format(it) else "下午  " + numberFormat.format(it) })
        minutes.addAll(Array(60) { numberFormat.format(it) })

        initWheels()
        findViewById<View>(R.id.dialog_city_picker_done).setOnClickListener {
            val day = days[opts1.currentItem]
            val hour = opts2.currentItem
            val minute = opts3.currentItem
            listener(day, hour, minute)
            dismiss()
        }
    }

    /**
     * Returns the dialog itself so calls can be chained; the title view can be found here because
     * the constructor has already set the content.
     */
    fun setTitle(title: String): ActionTimePickerDialog {
        findViewById<TextView>(R.id.dialog_city_picker_title).text = title
        return this
    }

    private fun initWheels() {
        opts1 = findViewById<View>(R.id.wv_opt1) as WheelView
        opts2 = findViewById<View>(R.id.wv_opt2) as WheelView
        opts3 = findViewById<View>(R.id.wv_opt3) as WheelView
        dayAdapter = object : b_2(activity, R.layout.item_wheel_opts_text) {
            override fun a(): Int {
                return days.size
            }

            override fun a(index: Int): CharSequence {
                return days[index]
            }
        }
        hourAdapter = object : b_2(activity, R.layout.item_wheel_opts_text) {
            override fun a(): Int {
                return hours.size
            }

            override fun a(index: Int): CharSequence {
                return hours[index]
            }
        }
        minuteAdapter = object : b_2(activity, R.layout.item_wheel_opts_text) {
            override fun a(): Int {
                return minutes.size
            }

            override fun a(index: Int): CharSequence {
                return minutes[index]
            }
        }
        opts1.viewAdapter = dayAdapter
        opts1.isCyclic = false
        opts1.visibleItems = VISIBLE_ITEMS
        opts2.viewAdapter = hourAdapter
        opts2.isCyclic = false
        opts2.visibleItems = VISIBLE_ITEMS
        opts3.viewAdapter = minuteAdapter
        opts3.isCyclic = false
        opts3.visibleItems = VISIBLE_ITEMS

        val wheelScrollListener: e_2 = WheelScrollListener
        opts1.a(wheelScrollListener)
        opts2.a(wheelScrollListener)
        opts3.a(wheelScrollListener)
    }

    companion object {
        private const val VISIBLE_ITEMS = 5
        private const val HOURS_PER_HALF_DAY = 12
    }

}
