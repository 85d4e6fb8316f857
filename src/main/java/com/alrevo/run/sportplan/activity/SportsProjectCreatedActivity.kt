/*
 * Runs a three-step form that creates a run plan: pick a start and end date, pick a plan type and
 * its targets, then pick a points stake and submit. All choices live in the activity's fields, and
 * every click listener reads and writes them, so one step's result decides what a later step
 * accepts. Dates come from YearMonthPickerDialog or the week/month shortcuts, and numeric targets
 * come from RulerSelectDialog through showNumberPicker. The submit button re-checks every rule,
 * disables itself and hands a RunPlan to the presenter. The presenter then calls back one of the
 * three SportsDetailView methods at the end of the file.
 */
package com.alrevo.run.sportplan.activity

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AlertDialog
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.sportplan.activity.di.SportsProjectCreatedComponent
import com.alrevo.run.sportplan.activity.impl.SportsDetailModule
import com.alrevo.run.sportplan.contract.SportsDetailContract
import com.alrevo.run.sportplan.model.bean.RunPlan
import com.alrevo.run.sportplan.presenter.CreatePlanPresenterImpl
import com.alrevo.run.sportplan.ui.widget.RulerSelectDialog
import com.alrevo.run.sportplan.ui.widget.YearMonthPickerDialog
import com.alrevo.run.util.CalendarUtils
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_sports_project_created.*
import java.text.DecimalFormat
import java.util.Calendar

/**
 * The SportsDetailView callbacks at the end of the class are the only path that re-enables the
 * submit button or closes the screen after a create request.
 */
class SportsProjectCreatedActivity : BaseActivity(), SportsDetailContract.SportsDetailView {

    /**
     * perKmValue, perTimeValue and kmTarget hold the ruler starting positions and the displayed
     * values; perTimeValue and kmTarget get computed defaults when a plan type is chosen, and
     * perKmValue starts at 5.
     */
    private var perKmValue: Int = 0
    private var perTimeValue: Int = 0
    private var kmTarget: Int = 0
    /**
     * Per-run distance that gets submitted, set only by picker type 1. Zero means the user has not
     * chosen it yet.
     */
    private var targetValue: Int = 0
    /**
     * Run count that gets submitted for plan type 0, set only by picker type 2; zero means not
     * chosen.
     */
    private var timeTarget: Int = 0
    /**
     * Total distance that gets submitted for plan type 1, set only by picker type 0; zero means
     * not chosen.
     */
    private var secondaryValue: Int = 0
    /**
     * Both dates are digit strings made from year, two-digit month and two-digit day; an empty
     * endDate means no end date has been picked.
     */
    private var startDate: String = ""
    private var endDate: String = ""
    /**
     * -1 means no type chosen yet, 1 is the distance plan and 0 is the run-count plan; the value
     * selects which fields are checked and sent.
     */
    private var planType: Int = -1
    /**
     * Assigned through setPresenter; it must be set before the submit button is pressed or the
     * lateinit access throws.
     */
    lateinit var mPresenter: CreatePlanPresenterImpl
    /**
     * -1 means no stake chosen; the radio group sets 0, 100, 200 or 500.
     */
    private var integralPoints: Int = -1

    /**
     * Carries the delayed finish after a successful create; onDestroy clears it.
     */
    private var handler: Handler = Handler()
    /**
     * Pads month and day to two digits so the built date strings have a fixed width, e.g. month 3
     * becomes "03".
     */
    private var twoDigitFormat: DecimalFormat = DecimalFormat("00")
    /**
     * Built on first use and kept, so later taps reuse the same dialog.
     */
    private var saveTipsDialog: Dialog?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sports_project_created)
        // Injection runs right after setContentView and before the listeners are bound.
        SportsProjectCreatedComponent
                .builder()
                .sportsDetailModule(SportsDetailModule(this))
                .build()
                .inject(this)
        initToolbar()
        // Must run before bindClickListeners so the "from" field already holds a date when the
        // week or month shortcut reads it.
        initDefaultDates()
        bindClickListeners()
    }

    override fun setPresenter(presenter: SportsDetailContract.SportsDetailPresenter) {
        // The cast throws ClassCastException if any other presenter type is passed in.
        this.mPresenter = presenter as CreatePlanPresenterImpl
    }

    private fun bindClickListeners() {
        activity_sports_project_created_from.setOnClickListener({
            showDatePicker(TYPE_START_TIME)
        })
        activity_sports_project_created_to.setOnClickListener({
            showDatePicker(TYPE_END_TIME)
        })

        // applyWeekStyle and applyMonthStyle are always called as a pair with opposite flags, so
        // only one shortcut appears selected.
        fun applyWeekStyle(selected: Boolean) {
            if (selected) {
                activity_sports_project_created_week.setBackgroundResource(R.drawable.bg_sports_monthly_button)
                activity_sports_project_created_week.setTextColor(resources.getColor(R.color.bg_main_v2))
            } else {
                activity_sports_project_created_week.setBackgroundResource(R.drawable.dialog_layout_buttoncancle)
                activity_sports_project_created_week.setTextColor(resources.getColor(R.color.color_six))
            }
        }

        fun applyMonthStyle(selected: Boolean) {
            if (selected) {
                activity_sports_project_created_month.setBackgroundResource(R.drawable.bg_sports_monthly_button)
                activity_sports_project_created_month.setTextColor(resources.getColor(R.color.bg_main_v2))
            } else {
                activity_sports_project_created_month.setBackgroundResource(R.drawable.dialog_layout_buttoncancle)
                activity_sports_project_created_month.setTextColor(resources.getColor(R.color.color_six))
            }
        }
        activity_sports_project_created_week.setOnClickListener({
            // The end date is derived from the text in the "from" field, which underlineText keeps
            // equal to startDate. Adding 6 days gives a 7-day period including both ends. This
            // path skips the date picker's minimum-length check, but 6 already meets it.
            endDate = CalendarUtils.getDateAfterDays(6, CalendarUtils.parseChineseDate(activity_sports_project_created_from.text.toString()))
            underlineText(activity_sports_project_created_to, endDate)
            activity_sports_project_created_to_icon.visibility = View.VISIBLE
            applyWeekStyle(true)
            applyMonthStyle(false)
        })
        activity_sports_project_created_month.setOnClickListener({
            // Adding 29 days gives a 30-day period counting both ends.
            endDate = CalendarUtils.getDateAfterDays(29, CalendarUtils.parseChineseDate(activity_sports_project_created_from.text.toString()))
            underlineText(activity_sports_project_created_to, endDate)
            activity_sports_project_created_to_icon.visibility = View.VISIBLE
            applyWeekStyle(false)
            applyMonthStyle(true)
        })
        activity_sports_project_created_time_confirm.setOnClickListener({
            // Confirms step one only if both dates exist and the end is at least 2 whole days
            // after the start, i.e. 3 calendar days or more.
            if (TextUtils.isEmpty(startDate)) {
                showMessageToast("请选择开始时间")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(endDate)) {
                showMessageToast("请选择结束时间")
                return@setOnClickListener
            }
            // difference between the dates in whole days
            if ((CalendarUtils.parseChineseDate(endDate) - CalendarUtils.parseChineseDate(startDate)) / 24 / 3600 / 1000 < 2) {
                showMessageToast("运动期限至少3天，请重新选择结束时间")
                return@setOnClickListener
            }
            // On success step one shows a done icon and collapses, and step two opens.
            activity_sports_project_created_first.setImageResource(R.drawable.icon_nture)
            activity_sports_project_created_first_container.visibility = View.GONE
            activity_sports_project_created_type_container.visibility = View.VISIBLE
            // Registered only after step one has been confirmed, so the title cannot toggle the
            // section earlier; each confirm replaces the listener.
            activity_sports_project_created_first_title.setOnClickListener {
                if (activity_sports_project_created_first_container.visibility == View.VISIBLE) {
                    activity_sports_project_created_first_container.visibility = View.GONE
                    activity_sports_project_created_type_container.visibility = View.VISIBLE
                } else {
                    activity_sports_project_created_first_container.visibility = View.VISIBLE
                }
            }
        })

        activity_sports_project_created_type_km.setOnClickListener({
            // Tapping the already active type returns early, so values the user already chose are
            // not reset.
            if (planType == 1) {
                return@setOnClickListener
            }
            planType = 1
            activity_sports_project_created_type_detail_container.visibility = View.VISIBLE
            activity_sports_project_created_type_km.setBackgroundResource(R.drawable.bg_sports_saved_confirm)
            activity_sports_project_created_type_times.setBackgroundResource(R.drawable.bg_address_delete)
            activity_sports_project_created_type_km.setTextColor(resources.getColor(R.color.bg_main_v2))
            activity_sports_project_created_type_times.setTextColor(resources.getColor(R.color.color_three))
            activity_sports_project_created_second.setImageResource(R.drawable.icon_n2)
            // default: one run every two days of the period, at least one
            perTimeValue = ((CalendarUtils.parseChineseDate(endDate) - CalendarUtils.parseChineseDate(startDate)) / 24 / 3600 / 1000 + 1).toInt() / 2
            // For a 7-day period the day difference is 6, so (6 + 1) / 2 = 3 runs; a result below
            // 1 is raised to 1.
            if (perTimeValue < 1) {
                perTimeValue = 1
            }
            // Default total distance is 5 km per default run, e.g. 3 runs give 15. These defaults
            // are only where the rulers start.
            kmTarget = perTimeValue * 5
            perKmValue = 5
            // The submitted values are cleared on every type switch, so the user must pick each
            // target explicitly before step two can be confirmed.
            targetValue = 0
            timeTarget = 0
            secondaryValue = 0
            // Logs the concatenated numbers for debugging only; it has no effect on state.
            CommonUtils.logMessage("" + perTimeValue  + kmTarget  + perKmValue + ((CalendarUtils.parseChineseDate(endDate) - CalendarUtils.parseChineseDate(startDate)) / 24 / 3600 / 1000 + 1))
            activity_sports_project_created_every_time_icon.visibility = View.INVISIBLE
            activity_sports_project_created_every_km_icon.visibility = View.INVISIBLE
            underlineText(activity_sports_project_created_every_time, "目标里程：" + "（KM）")
            underlineText(activity_sports_project_created_every_km, "")
            // In distance mode the first row edits the total distance (picker type 0) and the
            // second row edits the per-run distance (type 1).
            activity_sports_project_created_every_time.setOnClickListener {
                showNumberPicker(0, "目标里程（KM）", kmTarget.toFloat(), 0F, 200F)
            }
            activity_sports_project_created_every_km.setOnClickListener {
                showNumberPicker(1, "每次跑步里程（KM）", perKmValue.toFloat(), 0F, 200F)
            }
        })
        activity_sports_project_created_type_times.setOnClickListener({
            // Mirrors the distance branch, except that the first row edits the run count through
            // picker type 2.
            if (planType == 0) {
                return@setOnClickListener
            }
            planType = 0
            activity_sports_project_created_type_detail_container.visibility = View.VISIBLE
            activity_sports_project_created_type_km.setBackgroundResource(R.drawable.bg_address_delete)
            activity_sports_project_created_type_times.setBackgroundResource(R.drawable.bg_sports_saved_confirm)
            activity_sports_project_created_type_km.setTextColor(resources.getColor(R.color.color_three))
            activity_sports_project_created_type_times.setTextColor(resources.getColor(R.color.bg_main_v2))
            activity_sports_project_created_second.setImageResource(R.drawable.icon_n2)
            perTimeValue = ((CalendarUtils.parseChineseDate(endDate) - CalendarUtils.parseChineseDate(startDate)) / 24 / 3600 / 1000 + 1).toInt() / 2
            if (perTimeValue < 1) {
                perTimeValue = 1
            }
            kmTarget = perTimeValue * 5
            perKmValue = 5
            targetValue = 0
            timeTarget = 0
            secondaryValue = 0
            CommonUtils.logMessage("" + perTimeValue  + kmTarget  + perKmValue + ((CalendarUtils.parseChineseDate(endDate) - CalendarUtils.parseChineseDate(startDate)) / 24 / 3600 / 1000 + 1))
            activity_sports_project_created_every_time_icon.visibility = View.INVISIBLE
            activity_sports_project_created_every_km_icon.visibility = View.INVISIBLE
            underlineText(activity_sports_project_created_every_time, "")
            underlineText(activity_sports_project_created_every_km, "")
            activity_sports_project_created_every_time.setOnClickListener {
                showNumberPicker(2, "", perTimeValue.toFloat(), 0F, 200F)
            }
            activity_sports_project_created_every_km.setOnClickListener {
                showNumberPicker(1, "每次跑步里程（KM）", perKmValue.toFloat(), 0F, 200F)
            }
        })
        activity_sports_project_created_type.setOnClickListener({
            // For the run-count plan, step two completes only when both the per-run distance and
            // the run count are non-zero.
            if (planType == 0) {
                if (targetValue != 0 && timeTarget != 0) {
                    activity_sports_project_created_type_container.visibility = View.GONE
                    activity_sports_project_created_second.setImageResource(R.drawable.icon_nture)
                    activity_sports_project_created_save_container.visibility = View.VISIBLE
                    // Registered only once step two succeeds, and replaced each time it does.
                    activity_sports_project_created_second_title.setOnClickListener {
                        if (activity_sports_project_created_type_container.visibility == View.VISIBLE) {
                            activity_sports_project_created_type_container.visibility = View.GONE
                            activity_sports_project_created_save_container.visibility = View.VISIBLE
                        } else {
                            activity_sports_project_created_type_container.visibility = View.VISIBLE
                        }
                    }
                } else if (timeTarget == 0) {
                    showMessageToast("")
                } else if (targetValue == 0) {
                    showMessageToast("")
                }
            } else {
                // In distance mode the per-run distance may not exceed the total. The check runs
                // before the zero checks, so a 0 per-run distance with any total still passes it.
                if (targetValue > secondaryValue) {
                    showMessageToast("每次跑步里程不能大于目标里程")
                    return@setOnClickListener
                }
                // Only when both distance values are set does the form collapse step two and
                // reveal the save section.
                if (targetValue != 0 && secondaryValue != 0) {
                    activity_sports_project_created_type_container.visibility = View.GONE
                    activity_sports_project_created_second.setImageResource(R.drawable.icon_nture)
                    activity_sports_project_created_save_container.visibility = View.VISIBLE
                    activity_sports_project_created_second_title.setOnClickListener {
                        if (activity_sports_project_created_type_container.visibility == View.VISIBLE) {
                            activity_sports_project_created_type_container.visibility = View.GONE
                            activity_sports_project_created_save_container.visibility = View.VISIBLE
                        } else {
                            activity_sports_project_created_type_container.visibility = View.VISIBLE
                        }
                    }
                } else if (secondaryValue == 0) {
                    showMessageToast("请选择目标里程")
                } else if (targetValue == 0) {
                    showMessageToast("")
                }
            }
        })
        activity_sports_project_created_save_tips.setOnClickListener({
            showSaveTipsDialog()
        })
        // Any stake selection marks step three done and shows the submit button; until then
        // integralPoints stays -1 and submit is not visible.
        activity_sports_project_created_save_integral.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.activity_sports_project_created_save_integral_zero -> {
                    integralPoints = 0
                    activity_sports_project_created_third.setImageResource(R.drawable.icon_nture)
                    activity_sports_project_created_button.visibility = View.VISIBLE
                }
                R.id.activity_sports_project_created_save_integral_one -> {
                    integralPoints = 100
                    activity_sports_project_created_third.setImageResource(R.drawable.icon_nture)
                    activity_sports_project_created_button.visibility = View.VISIBLE
                }
                R.id.activity_sports_project_created_save_integral_two -> {
                    integralPoints = 200
                    activity_sports_project_created_third.setImageResource(R.drawable.icon_nture)
                    activity_sports_project_created_button.visibility = View.VISIBLE
                }
                R.id.activity_sports_project_created_save_integral_five -> {
                    integralPoints = 500
                    activity_sports_project_created_third.setImageResource(R.drawable.icon_nture)
                    activity_sports_project_created_button.visibility = View.VISIBLE
                }
            }
        }
        // Repeats every earlier validation, because the sections can be reopened and values
        // changed after they were confirmed.
        activity_sports_project_created_button.setOnClickListener({
            if (TextUtils.isEmpty(startDate)) {
                showMessageToast("请选择开始时间")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(endDate)) {
                showMessageToast("请选择结束时间")
                return@setOnClickListener
            }
            if ((CalendarUtils.parseChineseDate(endDate) - CalendarUtils.parseChineseDate(startDate)) / 24 / 3600 / 1000 < 2) {
                showMessageToast("运动期限至少3天，请重新选择结束时间")
                return@setOnClickListener
            }
            if (planType == 0) {
                if (timeTarget == 0) {
                    showMessageToast("")
                    return@setOnClickListener
                } else if (targetValue == 0) {
                    showMessageToast("")
                    return@setOnClickListener
                }
            } else {
                if (secondaryValue == 0) {
                    showMessageToast("请选择目标里程")
                    return@setOnClickListener
                } else if (targetValue == 0) {
                    showMessageToast("")
                    return@setOnClickListener
                }
                if (targetValue > secondaryValue) {
                    showMessageToast("每次跑步里程不能大于目标里程")
                    return@setOnClickListener
                }
            }
            if (integralPoints == -1) {
                showMessageToast("")
                return@setOnClickListener
            }
            // Blocks repeat submissions while the request is in flight. showApiError and
            // showErrorDialog re-enable the button; success does not, since the screen then
            // finishes.
            activity_sports_project_created_button.isClickable = false
            if (planType == 0) {
                // Run-count plan: dates are parsed and reformatted by CalendarUtils, and 0 is sent
                // where the distance plan sends its total distance.
                mPresenter.createPlan(RunPlan(CalendarUtils.formatDateMillis(CalendarUtils.parseChineseDate(startDate)), CalendarUtils.formatDateMillis(CalendarUtils.parseChineseDate(endDate)), integralPoints, 0, targetValue, timeTarget, planType))
            } else {
                // Distance plan: sends the total distance, and sends 0 in the run-count slot.
                mPresenter.createPlan(RunPlan(CalendarUtils.formatDateMillis(CalendarUtils.parseChineseDate(startDate)), CalendarUtils.formatDateMillis(CalendarUtils.parseChineseDate(endDate)), integralPoints, secondaryValue, targetValue, 0, planType))
            }

        })
    }

    private fun showSaveTipsDialog() {
        // Reuses the dialog built on the first call, so the layout is inflated only once.
        if (saveTipsDialog != null) {
            saveTipsDialog?.show()
        } else {
            val builder = AlertDialog.Builder(this, R.style.dialogNoBg)
            val v = View.inflate(this, R.layout.dialog_sports_project_save_tips, null)
            builder.setView(v)
            saveTipsDialog = builder.create()
            saveTipsDialog?.setCancelable(true)
            saveTipsDialog?.setCanceledOnTouchOutside(true)
            saveTipsDialog?.show()
            // Window attributes are changed after show(). The dialog is then stretched to the full
            // display width, and the dialogNoBg style supplies its background.
            val params: WindowManager.LayoutParams? = saveTipsDialog?.window?.attributes
            if (params != null) {
                val wm = windowManager
                val d = wm.defaultDisplay
                params.width = d.width
            }
            saveTipsDialog?.window?.attributes = params
            v.findViewById<TextView>(R.id.dialog_sports_project_save_tips_cancle).setOnClickListener({
                saveTipsDialog?.dismiss()
            })
        }
    }

    private fun showDatePicker(type: Int) {
        // The callback turns the chosen Calendar into the same digit-string format as startDate,
        // adding 1 to the zero-based Calendar month.
        var dialog = YearMonthPickerDialog(this,
                { calendar: Calendar ->
                    var year = calendar.get(Calendar.YEAR)
                    var month = calendar.get(Calendar.MONTH) + 1
                    var day = calendar.get(Calendar.DAY_OF_MONTH)
                    // Rejects any day before today by comparing the parsed chosen day with the
                    // parsed current day; today itself passes because the difference is 0.
                    if ((CalendarUtils.parseChineseDate(year.toString() + "" + twoDigitFormat.format(month) + "" + twoDigitFormat.format(day) + "") - CalendarUtils.parseChineseDate(CalendarUtils.getCurrentYear().toString() + "" + twoDigitFormat.format(CalendarUtils.getCurrentMonth()) + "" + twoDigitFormat.format(CalendarUtils.getCurrentCalendarDay()) + "")) >= 0) {
                        if (type == TYPE_START_TIME) {
                            // With no end date yet, any start date from today on is accepted.
                            if (TextUtils.isEmpty(endDate)) {
                                startDate = year.toString() + "" + twoDigitFormat.format(month) + "" + twoDigitFormat.format(day) + ""
                                underlineText(activity_sports_project_created_from, startDate)
                            } else {
                                // A new start must still leave at least 2 whole days before the
                                // existing end, otherwise startDate stays unchanged.
                                if ((CalendarUtils.parseChineseDate(endDate) - CalendarUtils.parseChineseDate(year.toString() + "" + twoDigitFormat.format(month) + "" + twoDigitFormat.format(day) + "")) / 24 / 3600 / 1000 < 2) {
                                    showMessageToast("运动期限至少3天，请重新选择开始时间")
                                } else {
                                    startDate = year.toString() + "" + twoDigitFormat.format(month) + "" + twoDigitFormat.format(day) + ""
                                    underlineText(activity_sports_project_created_from, startDate)
                                }
                            }
                        } else {
                            // An end date must be at least 2 whole days after startDate. startDate
                            // is never empty here because initDefaultDates fills it.
                            if ((CalendarUtils.parseChineseDate(year.toString() + "" + twoDigitFormat.format(month) + "" + twoDigitFormat.format(day) + "") - CalendarUtils.parseChineseDate(startDate)) / 24 / 3600 / 1000 < 2) {
                                showMessageToast("运动期限至少3天，请重新选择结束时间")
                            } else {
                                endDate = year.toString() + "" + twoDigitFormat.format(month) + "" + twoDigitFormat.format(day) + ""
                                underlineText(activity_sports_project_created_to, endDate)
                                activity_sports_project_created_to_icon.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        showMessageToast("所选时间不能小于当前时间")
                    }
                    // highlight the week / month shortcut matching the selected period
                    if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
                        // Re-syncs the shortcut buttons after any pick: a 6-day difference lights
                        // "week", 29 lights "month", and anything else clears both, so the buttons
                        // track manually picked dates too.
                        if ((CalendarUtils.parseChineseDate(endDate) - CalendarUtils.parseChineseDate(startDate)) / 24 / 3600 / 1000 == 6.toLong()) {
                            activity_sports_project_created_month.setBackgroundResource(R.drawable.dialog_layout_buttoncancle)
                            activity_sports_project_created_week.setBackgroundResource(R.drawable.bg_sports_monthly_button)
                            activity_sports_project_created_month.setTextColor(resources.getColor(R.color.color_six))
                            activity_sports_project_created_week.setTextColor(resources.getColor(R.color.bg_main_v2))
                        } else if ((CalendarUtils.parseChineseDate(endDate) - CalendarUtils.parseChineseDate(startDate)) / 24 / 3600 / 1000 == 29.toLong()) {
                            activity_sports_project_created_month.setBackgroundResource(R.drawable.bg_sports_monthly_button)
                            activity_sports_project_created_week.setBackgroundResource(R.drawable.dialog_layout_buttoncancle)
                            activity_sports_project_created_month.setTextColor(resources.getColor(R.color.bg_main_v2))
                            activity_sports_project_created_week.setTextColor(resources.getColor(R.color.color_six))
                        } else {
                            activity_sports_project_created_month.setBackgroundResource(R.drawable.dialog_layout_buttoncancle)
                            activity_sports_project_created_week.setBackgroundResource(R.drawable.dialog_layout_buttoncancle)
                            activity_sports_project_created_month.setTextColor(resources.getColor(R.color.color_six))
                            activity_sports_project_created_week.setTextColor(resources.getColor(R.color.color_six))
                        }
                    } else {
                        activity_sports_project_created_month.setBackgroundResource(R.drawable.dialog_layout_buttoncancle)
                        activity_sports_project_created_week.setBackgroundResource(R.drawable.dialog_layout_buttoncancle)
                        activity_sports_project_created_month.setTextColor(resources.getColor(R.color.color_six))
                        activity_sports_project_created_week.setTextColor(resources.getColor(R.color.color_six))
                    }
                })
        // Opens the picker at the current start, or at the end date once one exists, falling back
        // to the start when it does not.
        if (type == TYPE_START_TIME) {
            dialog.setDate(startDate)
        } else {
            if (TextUtils.isEmpty(endDate)) {
                dialog.setDate(startDate)
            } else {
                dialog.setDate(endDate)
            }
        }
        dialog.show()
    }


    private fun initToolbar() {
        // The built-in title is hidden and the navigation icon acts as back.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        StatusBarUtil.setLightStatusBarMode(this)
    }


    /**
     * The type code picks the fields the result goes to: 0 total distance, 1 per-run distance, 2
     * run count. value is only the ruler's starting position.
     */
    private fun showNumberPicker(type: Int, title: String, value: Float, min: Float, max: Float) {
        var rules: RulerSelectDialog = RulerSelectDialog(this, { value: Int ->
            if (value == 0) {
                when (type) {
                    0 -> showMessageToast("请选择合理的目标里程")
                    1 -> showMessageToast("请选择合理的每次跑步里程")
                    2 -> showMessageToast("")
                }
            } else {
                when (type) {
                    0 -> {
                        // The total distance goes into both kmTarget and secondaryValue, so the
                        // ruler starts there next time and the value gets submitted.
                        kmTarget = value
                        secondaryValue = value
                        val km = StringBuilder()
                        km.append("")
                        km.append(kmTarget)
                        km.append("")
                        underlineText(activity_sports_project_created_every_time, km.toString())
                        activity_sports_project_created_every_time_icon.visibility = View.VISIBLE
                    }
                    1 -> {
                        // perKmValue and targetValue always move together for the same reason.
                        perKmValue = value
                        targetValue = value
                        underlineText(activity_sports_project_created_every_km, "每次跑步里程：" + perKmValue + "")
                        activity_sports_project_created_every_km_icon.visibility = View.VISIBLE
                    }
                    2 -> {
                        // perTimeValue and timeTarget always move together for the same reason.
                        perTimeValue = value
                        timeTarget = value
                        underlineText(activity_sports_project_created_every_time, "" + perTimeValue + "")
                        activity_sports_project_created_every_time_icon.visibility = View.VISIBLE
                    }
                }

            }
        })
        rules.setTitle(title)
        // The ruler spans min to max (0 to 200 at every call) and starts at the current value; the
        // last argument is passed through as is.
        rules.setRange(value, min, max, 10)
        rules.show()
    }

    private fun initDefaultDates() {
        underlineText(activity_sports_project_created_save_tips, "什么是健康储蓄计划？")
        // The default start is tomorrow: today's date string is parsed and moved forward 1 day.
        startDate = CalendarUtils.getDateAfterDays(1, CalendarUtils.parseChineseDate(CalendarUtils.getCurrentYear().toString() + "" + twoDigitFormat.format(CalendarUtils.getCurrentMonth()) + "" + twoDigitFormat.format(CalendarUtils.getCurrentCalendarDay()) + ""))
        underlineText(activity_sports_project_created_from, startDate)
        // The end field starts empty, so an end must come from the picker or a shortcut.
        underlineText(activity_sports_project_created_to, "")
    }

    private fun underlineText(view: TextView, text: String) {
        // The underline spans the whole text; for an empty string the span is 0 to 0 and shows
        // nothing.
        val content = SpannableString(text)
        content.setSpan(UnderlineSpan(), 0, content.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        view.text = content
    }

    /**
     * Passed to showDatePicker to tell whether the picked date fills the start or the end field.
     */
    private val TYPE_START_TIME = 0x00000000
    private val TYPE_END_TIME = 0x00000001

    override fun showApiError() {
        // Skips UI work once the activity is finishing, because the callback can arrive after the
        // user has left.
        if (isFinishing) {
            return
        }
        // Re-enabled so the user can submit again after a failed request.
        activity_sports_project_created_button.isClickable = true
        showMessageToast(getString(R.string.txt_api_error))
    }

    override fun showErrorDialog(resp: Resp<*>) {
        if (isFinishing) {
            return
        }
        activity_sports_project_created_button.isClickable = true
        // Passes the response to handleApiError after re-enabling the submit button.
        handleApiError(resp)
    }

    override fun showPlanCreated() {
        if (isFinishing) {
            return
        }
        showMessageToast("创建计划成功")
        // Closes the screen 2000 ms after the success toast. The posted runnable is removed in
        // onDestroy if the activity goes away first.
        handler.postDelayed({
            finish()
        }, 2000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending finish and any other queued message, so nothing runs against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null)
    }

}
