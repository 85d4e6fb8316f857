/*
 * Shows a month calendar of sports records. The presenter is injected through
 * SportsMonthCalendarComponent, loadInitialMonth picks the month from the intent or from today,
 * and the presenter's results come back through showRecords, showApiError or showErrorDialog. A
 * seven-column MonthCalendarAdapter grid receives the vertical SportsDailyCalendarAdapter list at
 * construction. The title TextView is both the month-picker trigger and the picker's starting
 * date. Every load shows progress, and each result callback hides it.
 */
package com.alrevo.run.sportplan.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.RecordInfoDataBean
import com.alrevo.run.model.Resp
import com.alrevo.run.sportplan.activity.di.SportsMonthCalendarComponent
import com.alrevo.run.sportplan.activity.impl.SportsPlanModule
import com.alrevo.run.sportplan.contract.SportsPlanContract
import com.alrevo.run.sportplan.model.bean.SportsTable
import com.alrevo.run.sportplan.presenter.MonthRecordPresenterImpl
import com.alrevo.run.sportplan.ui.adapter.MonthCalendarAdapter
import com.alrevo.run.sportplan.ui.adapter.SportsDailyCalendarAdapter
import com.alrevo.run.sportplan.ui.widget.YearMonthPickerDialog
import com.alrevo.run.util.CalendarUtils
import com.alrevo.run.util.StatusBarUtil
import java.util.Calendar

class SportsMonthCalendarActivity : BaseActivity(), SportsPlanContract.SportsPlanView {
    override fun setPresenter(presenter: SportsPlanContract.SportsPlanPresenter) {
        // Any presenter other than MonthRecordPresenterImpl makes this cast throw
        // ClassCastException.
        this.presenter = presenter as MonthRecordPresenterImpl
    }

    override fun showRecords(data: ArrayList<RecordInfoDataBean>, selectCurrent: Boolean) {
        // Results that arrive once the activity is finishing are dropped and leave the spinner as
        // it is.
        if (this@SportsMonthCalendarActivity == null || isFinishing) return
        showProgress(false)
        // An empty list leaves the previous grid and title in place; otherwise only the first
        // entry is used.
        if (data.isEmpty()) return
        val monthData = data[0]
        findViewById<TextView>(R.id.tv_title).text = monthData.monthZone
        val date = CalendarUtils.parseChineseDate(monthData.monthZone + "")
        // The weekday index of the parsed monthZone date goes to setMonthData as firstDayWeek,
        // along with the selectCurrent flag.
        val firstDayWeek = CalendarUtils.getWeekdayIndex(date)

        monthAdapter?.setMonthData(monthData.list, firstDayWeek, selectCurrent)

    }

    override fun showApiError() {
        if (this@SportsMonthCalendarActivity == null || isFinishing) return
        showProgress(false)
        val message = StringBuilder(getString(R.string.txt_api_error))
        this@SportsMonthCalendarActivity.showMessageToast(message.toString())
    }

    override fun showErrorDialog(resp: Resp<*>) {
        if (this@SportsMonthCalendarActivity == null || isFinishing) return
        showProgress(false)
        this@SportsMonthCalendarActivity.handleApiError(resp)
    }

    /**
     * Both adapters stay null until setupRecyclerViews runs in onCreate.
     */
    private var monthAdapter: MonthCalendarAdapter? = null
    private var dailyAdapter: SportsDailyCalendarAdapter? = null
    /**
     * Zero means no month was supplied, and loadInitialMonth fills these fields. The picker never
     * updates them, because its lambda declares its own year and month.
     */
    private var year: Int = 0
    private var month: Int = 0

    /**
     * Assigned only through setPresenter; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: MonthRecordPresenterImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sports_month_calendar)

        // Injection runs before loadInitialMonth, which is the first place presenter is read.
        SportsMonthCalendarComponent.builder()
                .sportsPlanModule(SportsPlanModule(this))
                .build()
                .inject(this)

        initToolbar()
        // The adapters exist before the first load, so showRecords has somewhere to put the data
        // when it arrives.
        setupRecyclerViews()
        loadInitialMonth()
        bindListeners()
    }

    // Loads the month passed in the intent, or the current month when none is given
    private fun loadInitialMonth() {
        year = intent.getIntExtra("YEAR", 0)
        month = intent.getIntExtra("MONTH", 0)
        // A missing extra reads as 0, so a YEAR without a MONTH still falls back to the current
        // month.
        if (year == 0 || month == 0) {
            year = CalendarUtils.getCurrentYear()
            month = CalendarUtils.getCurrentMonth()
            showProgress(true)
            presenter.loadMonthRecords(year, month, 1, true)
        } else {
           // The last argument is true only when the requested month is the current one; the
           // current year with any other month passes false.
           if (year == CalendarUtils.getCurrentYear() && month == CalendarUtils.getCurrentMonth()){
               showProgress(true)
               presenter.loadMonthRecords(year, month, 1,true)
           }else{
               showProgress(true)
               presenter.loadMonthRecords(year, month, 1,false)
           }
        }
        // Provisional title made of year and month joined with no separator. showRecords
        // overwrites it with monthZone, and showMonthPicker passes it to the dialog.
        findViewById<TextView>(R.id.tv_title).text = "$year$month" + ""
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { v -> onBackPressed() }
        StatusBarUtil.setLightStatusBarMode(this)
    }

    private fun bindListeners() {
        findViewById<TextView>(R.id.tv_title).setOnClickListener { v -> showMonthPicker() }
        findViewById<TextView>(R.id.tv_option).setOnClickListener { startActivity(Intent(this, SportsProjectTableActivity::class.java)) }
        findViewById<ImageView>(R.id.activity_sports_month_calendar_plan).setOnClickListener { startActivity(Intent(this, SportsProjectCreatedActivity::class.java)) }
    }

    private fun showMonthPicker() {
        val yearMonthPickerDialog = YearMonthPickerDialog(this
        ) { value ->
            val year = value.get(Calendar.YEAR)
            // Calendar.MONTH is zero-based, so January arrives as 0 and is sent as 1.
            val month = value.get(Calendar.MONTH) + 1
            val day = value.get(Calendar.DAY_OF_MONTH)
            if (year == CalendarUtils.getCurrentYear() && month == CalendarUtils.getCurrentMonth()) {
                showProgress(true)
                presenter.loadMonthRecords(year, month, 1, true)
            }else{
               showProgress(true)
                presenter.loadMonthRecords(year, month, 1,false)
            }
        }
        // The dialog starts from whatever the title currently shows, either the provisional text
        // or monthZone.
        yearMonthPickerDialog.setDate(findViewById<TextView>(R.id.tv_title).text.toString() + "")
        yearMonthPickerDialog.hideDayWheel()
        yearMonthPickerDialog.show()
    }

    private fun setupRecyclerViews() {
        val linearManager = LinearLayoutManager(this)
        linearManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.activity_sports_daily_calendar_list).layoutManager = linearManager
        dailyAdapter = SportsDailyCalendarAdapter(this)
        findViewById<RecyclerView>(R.id.activity_sports_daily_calendar_list).adapter = dailyAdapter
        dailyAdapter?.setProjects(ArrayList<SportsTable.SportsProject>())


        // Seven columns, one per weekday.
        val gridManager = GridLayoutManager(this, 7)
        findViewById<RecyclerView>(R.id.activity_sports_month_calendar_list).layoutManager = gridManager
        // The month adapter is given the daily adapter, so dailyAdapter must be created first for
        // the non-null assertion to pass.
        monthAdapter = MonthCalendarAdapter(this, dailyAdapter!!)
        findViewById<RecyclerView>(R.id.activity_sports_month_calendar_list).adapter = monthAdapter
        // Empty data with offset 0 shows a blank grid until records arrive.
        monthAdapter?.setMonthData(ArrayList<RecordInfoDataBean.DataList>(), 0, true)
    }
}
