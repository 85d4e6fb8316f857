/*
 * Shows a paged bar chart of either step counts (dataType 2) or run totals, one week, month or
 * year at a time, with left and right arrows that move one period. initViews reads the period type
 * and data type from the arguments and picks labels, then a setup*Nav method wires the arrows and
 * sends the first request. Each request appends server items to mDataList, the first successful
 * response fixes the latest period, and computePosition turns the shown period into an index
 * counted back from it. Network callbacks post to mHandler, which either renders that item through
 * showCurrentItem or rolls back to the previous period.
 */
package com.alrevo.run.running

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.sina.weibo.sdk.utils.LogUtil
import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.model.RecordDataBean
import com.alrevo.run.model.RecordInfoDataBean
import com.alrevo.run.model.Resp
import com.alrevo.run.util.DateUtils
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.LoadingDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Two sets of period fields work together: currentYear, currentMonth and selectedWeek track the
 * period on screen, while selectedYear, selectedMonth and latestWeek hold the latest period the
 * server reported and stay fixed once set.
 */
class RunRecordCountFragment : BaseFragment() {

    /**
     * Labels for the stat fields, chosen by period type and dataType; initViews also builds one
     * placeholder row per label in mList.
     */
    lateinit var mDescription: Array<String>
    /**
     * Tip text that initViews copies into tv_warnning.
     */
    lateinit var mWarning: String
    /**
     * Axis formatter handed to StepBarChartHelper.showData on every render.
     */
    lateinit var mValueFormatter: IAxisValueFormatter
    lateinit var mRunningDataHelper: StepBarChartHelper
    /**
     * One less than the number of periods in a column set: 6 for a week, 11 for a year, and for a
     * month the day count of the month current at setup minus one, e.g. 30 for a 31-day month.
     */
    private var columnCount: Int = 0
    /**
     * Year of the latest period, taken from the first successful response; computePosition
     * measures every offset from it.
     */
    var selectedYear: Int = 0
    var selectedMonth: Int = 0
    var latestWeek: Int = 0
    /**
     * 2 selects step fields and labels; any other value selects run fields.
     */
    private var dataType: Int = 0
    /**
     * Null until initViews runs, so every call goes through ?. to stay safe before then.
     */
    private var dialog: LoadingDialog? = null
    /**
     * Assigned in the init block below.
     */
    val mHandler: Handler
    /**
     * Snapshot of the period taken before a left move; the failure branch of mHandler restores
     * currentYear, currentMonth and selectedWeek from these three fields.
     */
    var previousWeek: Int = 0
    var previousYear: Int = 0
    var previousMonth: Int = 0
    /**
     * The default is replaced from the arguments in initViews.
     */
    private var type: String = StepBarChartHelper.weekType
    private val mList: ArrayList<RecordDataBean> = ArrayList()
    /**
     * Earliest period the user may browse, read from the arguments; the arrow update methods hide
     * the left arrow when the shown period reaches it.
     */
    private var startYear = 2016
    private var startMonth = 1
    /**
     * Week of the year on screen in week mode, kept in the range 1 to 52 by the arrow handlers.
     */
    var selectedWeek = 1
    /**
     * Start from the device date; the first successful response overwrites them with the server's
     * latest period.
     */
    var currentYear = DateUtils.getCurrentYear()
    var currentMonth = DateUtils.getCurrentMonth()
    private val currentDay = DateUtils.getCurrentDay()
    /**
     * Stays true until the first successful response, so only that response sets the latest-period
     * fields.
     */
    var firstLoad = true
    /**
     * Periods ordered newest first: index 0 is the latest, and each older page is appended at the
     * end, so an index counted back from the latest stays valid.
     */
    val mDataList = ArrayList<RecordInfoDataBean>()


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The inflater must be non-null here or the !! throws.
        return inflater!!.inflate(R.layout.fragment_data_record_count, container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before initViews, so the chart has its height before StepBarChartHelper is given
        // the chart.
        adjustChartHeight()
        initViews()
    }

    private fun adjustChartHeight() {
        val bc_char = requireView().findViewById(R.id.bc_char) as BarChart
        val lp = bc_char.layoutParams
        // The height becomes that call's result times 1.1 divided by 4, truncated to an Int; a
        // result of 1080 gives 297.
        lp.height = (com.yancy.gallerypick.e.b_2.b(activity as Context) * 1.1 / 4).toInt()
    }
    init {
        // Created during construction with the no-arg Handler, so messages are handled on the
        // Looper of the thread that builds the fragment.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message?) {
                // After onDestroyView the view is null and requireView would throw, so only the
                // dialog is dismissed.
                if (view == null) {
                    dialog?.dismiss()
                    return
                }
                when(msg!!.what) {
                    MSG_SUCCESS -> {
                        dialog?.dismiss()
                        // The request appended data, so the period chosen before it can now be
                        // found in mDataList.
                        showCurrentItem()
                    }
                    MSG_FAILURE -> {
                        dialog?.dismiss()
                        // showCurrentItem does not run on this path, so the arrows disabled by the
                        // click must be turned back on here.
                        enableNavArrows()
                        Toast.makeText(BaseApplication.getContext(), "获取数据失败", Toast.LENGTH_SHORT).show()
                        // Roll back to the period shown before the failed request
                        currentMonth = previousMonth
                        // This restores selectedWeek in every mode; in month and year mode
                        // previousWeek still holds the value captured in initViews.
                        selectedWeek = previousWeek
                        currentYear = previousYear
                    }
                }
                super.handleMessage(msg)

            }
        }
    }
    private fun initViews() {
        // Set as dismissable, so the user can close the loading dialog before the request ends.
        dialog = LoadingDialog(activity as Activity)
        dialog?.setDismissable(true)
        mRunningDataHelper = StepBarChartHelper(activity as Activity, requireView().findViewById(R.id.bc_char) as BarChart, 0)
        // The arguments must hold the period type, the start year, the start month and the data
        // type; a missing Bundle makes the !! throw.
        type = arguments!!.getString(StepBarChartHelper.periodType) as String
        startYear = arguments!!.getInt(StepBarChartHelper.limitYearKey)
        startMonth = arguments!!.getInt(StepBarChartHelper.limitMonthKey)
        dataType = arguments!!.getInt(StepBarChartHelper.stepOrRunKey)
        // Step mode changes the unit heading and adds 15dp of bottom padding under the tip text.
        if (dataType == 2){
            val tv_text = requireView().findViewById(R.id.tv_text) as TextView
            tv_text.text = "步数/步"
            val tv_wrong = requireView().findViewById(R.id.tv_warnning) as TextView
            tv_wrong.setPadding(0, 0, 0, UiUtils.dpToPx(15F))
        }
        // type must match one of the three constants; otherwise mDescription is never assigned and
        // the loop below throws on the uninitialized lateinit.
        if (type == StepBarChartHelper.weekType) {
            columnCount = 6
            mDescription = if (dataType == 2) StepBarChartHelper.stepWeekLabels else StepBarChartHelper.runWeekLabels
            mWarning = if (dataType == 2) StepBarChartHelper.hardwareWeekTip else StepBarChartHelper.violationWeekTip
            mValueFormatter = StepBarChartHelper.WeekdayAxisFormatter()
            setupWeekNav()
        } else if (type == StepBarChartHelper.monthType) {
            // Uses the month current at setup, e.g. a 30-day month gives 29.
            columnCount = DateUtils.getDaysInMonth(currentYear, currentMonth) - 1
            mDescription = if (dataType == 2) StepBarChartHelper.stepMonthLabels else StepBarChartHelper.runMonthLabels
            mWarning = if (dataType == 2) StepBarChartHelper.hardwareMonthTip else StepBarChartHelper.violationMonthTip
            mValueFormatter = StepBarChartHelper.CountAxisFormatter()
            setupMonthNav()
        } else if (type == StepBarChartHelper.yearType) {
            columnCount = 11
            mDescription = if (dataType == 2) StepBarChartHelper.stepYearLabels else StepBarChartHelper.runYearLabels
            mWarning = if (dataType == 2) StepBarChartHelper.hardwareYearTip else StepBarChartHelper.violationYearTip
            mValueFormatter = StepBarChartHelper.MonthDayAxisFormatter()
            setupYearNav()
        }
        // Taken after the setup method has computed selectedWeek, so a failed first load rolls
        // back to that starting period.
        previousWeek = selectedWeek
        previousYear = currentYear
        previousMonth = currentMonth
        // Rebuilds the placeholder rows with "----" values, one per label.
        mList.clear()
        val bc_char = requireView().findViewById(R.id.bc_char) as BarChart
        bc_char.clear()
        for (description in mDescription) {
            val bean = RecordDataBean(description, "----")
            mList.add(bean)
        }
        val tv_warning = requireView().findViewById(R.id.tv_warnning) as TextView
        tv_warning.text = mWarning
    }

    private fun setupWeekNav() {
        // Starting week from the device date; the first response replaces it with the server's
        // latest week.
        selectedWeek = DateUtils.getWeekOfYear(currentYear, currentMonth, currentDay)
        latestWeek = selectedWeek
        val tv_title = requireView().findViewById(R.id.tv_title) as TextView
        tv_title.text = DateUtils.getWeekRangeText(currentYear, selectedWeek)
        val iv_left = requireView().findViewById(R.id.iv_left) as ImageView
        iv_left.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Both arrows stay disabled until showCurrentItem renders or the failure branch
                // re-enables them, which blocks repeated clicks during a request.
                disableNavArrows()
                previousWeek = selectedWeek
                previousYear = currentYear
                selectedWeek--
                if (selectedWeek <= 0) {
                    currentYear--
                    selectedWeek = 52
                }
                // A position past the loaded items means this week is older than anything fetched,
                // so the next page is requested starting at it, with 5 as the third argument;
                // otherwise the cached item is shown.
                if (computePosition() >= mDataList.size) {
                    LogUtil.e("dev", "$currentYear:$selectedWeek")
                    loadWeekData(currentYear, selectedWeek, 5)
                } else {
                    showCurrentItem()
                }
            }
        })
        val iv_right = requireView().findViewById(R.id.iv_right) as ImageView
        iv_right.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                disableNavArrows()
                // No request on this side: every newer period was loaded on the way back, so
                // showCurrentItem finds it in mDataList.
                selectedWeek++
                if (selectedWeek > 52) {
                    currentYear++
                    selectedWeek = 1
                }
                showCurrentItem()
            }
        })
        // Null arguments ask for the first page; its first item becomes the latest period.
        loadWeekData(null, null, null)

    }

    private fun setupMonthNav() {
        // Starting values from the device date; the first successful response replaces them.
        selectedMonth = currentMonth
        selectedYear = currentYear
        val tv_title = requireView().findViewById(R.id.tv_title) as TextView
        tv_title.text = "$currentYear" + "年" + "$currentMonth" + "月"
        val iv_left = requireView().findViewById(R.id.iv_left) as ImageView
        iv_left.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                disableNavArrows()
                previousYear = currentYear
                previousMonth = currentMonth
                // Moving back from month 1 lands on month 12 of the previous year.
                currentMonth--
                if (currentMonth <= 0) {
                    currentYear--
                    currentMonth = 12
                }
                // Same rule as the week arrow: fetch only when the month is older than everything
                // loaded.
                if (computePosition() >= mDataList.size) {
                    loadMonthData(currentYear, currentMonth, 5)
                } else {
                    showCurrentItem()
                }
            }
        })
        val iv_right = requireView().findViewById(R.id.iv_right) as ImageView
        iv_right.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                disableNavArrows()
                // Newer months were already loaded, so this side shows from mDataList without a
                // request.
                currentMonth++
                if (currentMonth > 12) {
                    currentYear++
                    currentMonth = 1
                }
                showCurrentItem()
            }
        })
        // Null arguments request the first page, as in week mode.
        loadMonthData(null, null, null)
    }

    private fun setupYearNav() {
        selectedYear = currentYear
        val tv_title = requireView().findViewById(R.id.tv_title) as TextView
        tv_title.text = "$currentYear" + "年"

        val iv_left = requireView().findViewById(R.id.iv_left) as ImageView
        iv_left.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // These year handlers leave the arrows enabled; previousYear is still captured so
                // a failed load restores the year.
                previousYear = currentYear
                currentYear--
                if (computePosition() >= mDataList.size) {
                    loadYearData(currentYear, 5)
                } else {
                    showCurrentItem()
                }
            }
        })
        val iv_right = requireView().findViewById(R.id.iv_right) as ImageView
        iv_right.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                currentYear++
                val tv_title = requireView().findViewById(R.id.tv_title) as TextView
                // The title is set right away; showCurrentItem sets it again from the item if that
                // item is loaded.
                tv_title.text = "$currentYear" + "年"
                showCurrentItem()
            }
        })
        // Null arguments request the first page of years.
        loadYearData(null, null)
    }
    /**
     * The three branches differ only in title format, label set and arrow rule. Each returns
     * without changing the screen when the position has no loaded item, and otherwise enables the
     * arrows, fills title, stats and chart, then updates arrow visibility.
     */
    private fun showCurrentItem() {
        val dataList: List<RecordInfoDataBean>
        val position: Int
        if (type == StepBarChartHelper.weekType) {
            dataList = mDataList
            position = computePosition()
            if (dataList.size == 0 || position >= dataList.size) return
            enableNavArrows()
            val bean = dataList[position]
            val tv_title = requireView().findViewById(R.id.tv_title) as TextView
            // The week title is the range text sent by the server, replacing the one built from
            // DateUtils at setup.
            tv_title.text = bean.weekZone
            if (dataType == 2)
                fillStats(StepBarChartHelper.stepWeekLabels, bean)
            else{
                fillStats(StepBarChartHelper.runWeekLabels, bean)
            }
            mRunningDataHelper.showData(true, mValueFormatter, bean.list, dataType)
            updateWeekArrows()
        } else if (type == StepBarChartHelper.monthType) {
            dataList = mDataList
            position = computePosition()
            if (dataList.size == 0 || position >= dataList.size) return
            enableNavArrows()
            val bean = dataList[position]
            val tv_title = requireView().findViewById(R.id.tv_title) as TextView
            // Year and month come from the item rather than currentYear and currentMonth.
            tv_title.text = "${bean.year}" + "年" + "${bean.month}" + "月"
            if (dataType == 2)
                fillStats(StepBarChartHelper.stepMonthLabels, bean)
            else{
                fillStats(StepBarChartHelper.runMonthLabels, bean)
            }
            mRunningDataHelper.showData(true, mValueFormatter, bean.list, dataType)
            updateMonthArrows()
        } else if (type == StepBarChartHelper.yearType) {
            dataList = mDataList
            position = computePosition()
            if (dataList.size == 0 || position >= dataList.size) return
            enableNavArrows()
            val bean = dataList[position]
            val tv_title = requireView().findViewById(R.id.tv_title) as TextView
            tv_title.text = "${bean.year}" + "年"
            if (dataType == 2)
                fillStats(StepBarChartHelper.stepYearLabels, bean)
            else{
                fillStats(StepBarChartHelper.runYearLabels, bean)
            }
            mRunningDataHelper.showData(true, mValueFormatter, bean.list, dataType)
            updateYearArrows()
        }
    }

    // Index into mDataList, counted back from the latest period returned by the server
    private fun computePosition(): Int {
        // Result 0 is the latest period and each step back adds 1, matching the newest-first order
        // of mDataList.
        val position: Int
        if (type == StepBarChartHelper.weekType) {
            if (selectedYear == currentYear) {
                position = latestWeek - selectedWeek
            } else {
                // With latestWeek 3 of year Y and week 51 of Y-1 on screen: 3 + 52*1 - 51 = 4.
                position = latestWeek + 52 * (selectedYear - currentYear) - selectedWeek
            }
        } else if (type == StepBarChartHelper.monthType) {
            if (selectedYear == currentYear) {
                // With latest month 9 and month 6 on screen in the same year, the position is 3.
                position = selectedMonth - currentMonth
            } else {
                // With latest month 2 of year Y and month 11 of Y-1 on screen: 2 + 12*1 - 11 = 3.
                position = selectedMonth + 12 * (selectedYear - currentYear) - currentMonth
            }
        } else if (type == StepBarChartHelper.yearType) {
            // One item per year, so the offset is the year difference; latest Y and Y-2 on screen
            // give 2.
            position = selectedYear - currentYear
        } else
            position = 0
        return position
    }

    private fun disableNavArrows() {
        val iv_left = requireView().findViewById(R.id.iv_left) as ImageView
        // A disabled ImageView ignores clicks, but it stays visible.
        iv_left.isEnabled = false
        val iv_right = requireView().findViewById(R.id.iv_right) as ImageView
        iv_right.isEnabled = false
    }
    private fun enableNavArrows() {
        val iv_left = requireView().findViewById(R.id.iv_left) as ImageView
        iv_left.isEnabled = true
        val iv_right = requireView().findViewById(R.id.iv_right) as ImageView
        iv_right.isEnabled = true
    }
    private fun updateWeekArrows() {
        // Hiding the right arrow on the latest week stops the user from moving past index 0.
        if (currentYear == selectedYear && selectedWeek == latestWeek) {
            val iv_right = requireView().findViewById(R.id.iv_right) as ImageView
            iv_right.visibility = View.GONE
        } else {
            val iv_right = requireView().findViewById(R.id.iv_right) as ImageView
            iv_right.visibility = View.VISIBLE
        }

        // The first allowed week is the week containing day 5 of startMonth in startYear.
        if (currentYear == startYear && selectedWeek == DateUtils.getWeekOfYear(startYear,startMonth, 5)) {
            val iv_left = requireView().findViewById(R.id.iv_left) as ImageView
            iv_left.visibility = View.GONE

        } else {
            val iv_left = requireView().findViewById(R.id.iv_left) as ImageView
            iv_left.visibility = View.VISIBLE
        }
    }
    private fun updateMonthArrows() {
        // Hidden when the latest month is on screen.
        if (currentYear == selectedYear && currentMonth == selectedMonth) {
            val iv_right = requireView().findViewById(R.id.iv_right) as ImageView
            iv_right.visibility = View.GONE
        } else {
            val iv_right = requireView().findViewById(R.id.iv_right) as ImageView
            iv_right.visibility = View.VISIBLE
        }

        // Hidden at startMonth of startYear, the earliest month allowed.
        if (currentYear == startYear && currentMonth == startMonth) {
            val iv_left = requireView().findViewById(R.id.iv_left) as ImageView
            iv_left.visibility = View.GONE
        } else {
            val iv_left = requireView().findViewById(R.id.iv_left) as ImageView
            iv_left.visibility = View.VISIBLE
        }
    }

    private fun updateYearArrows() {
        // Hidden when the latest year is on screen, since no newer item exists.
        if (currentYear == selectedYear) {
            val iv_right = requireView().findViewById(R.id.iv_right) as ImageView
            iv_right.visibility = View.GONE
        } else {
            val iv_right = requireView().findViewById(R.id.iv_right) as ImageView
            iv_right.visibility = View.VISIBLE
        }

        // Hidden at startYear, the earliest year allowed.
        if (currentYear == startYear) {
            val iv_left = requireView().findViewById(R.id.iv_left) as ImageView
            iv_left.visibility = View.GONE
        } else {
            val iv_left = requireView().findViewById(R.id.iv_left) as ImageView
            iv_left.visibility = View.VISIBLE
        }
    }

    /**
     * descriptions supplies the labels in slot order (mileage, integral, speed, time): step mode
     * needs at least 2 entries and run mode at least 4, or the indexing throws.
     */
    private fun fillStats(descriptions: Array<String>, item: RecordInfoDataBean) {
        if (dataType == 2) {
            val ll_second = requireView().findViewById(R.id.ll_second) as LinearLayout
            // Step mode has only two stats, so the second row is hidden and step values reuse the
            // mileage and integral slots.
            ll_second.visibility = View.GONE
            val mileage_value = requireView().findViewById(R.id.tv_mileage) as TextView
            mileage_value.text = item.step.toString()
            val mileage_desc = requireView().findViewById(R.id.tv_mileage_desc) as TextView
            mileage_desc.text = descriptions[0]
            val integral_value = requireView().findViewById(R.id.tv_integral) as TextView
            integral_value.text = item.step_integral.toString()
            val integral_desc = requireView().findViewById(R.id.tv_integral_desc) as TextView
            integral_desc.text = descriptions[1]
            return
        }
        val mileage_desc = requireView().findViewById(R.id.tv_mileage_desc) as TextView
        mileage_desc.text = descriptions[0]
        val mileage_value = requireView().findViewById(R.id.tv_mileage) as TextView
        mileage_value.text = item.totalMileage.toString()
        val integral_value = requireView().findViewById(R.id.tv_integral) as TextView
        integral_value.text = item.integral.toString()
        val integral_desc = requireView().findViewById(R.id.tv_integral_desc) as TextView
        integral_desc.text = descriptions[1]
        val speed_value = requireView().findViewById(R.id.tv_speed) as TextView
        speed_value.text = item.pace.toString()
        val speed_desc = requireView().findViewById(R.id.tv_speed_desc) as TextView
        speed_desc.text = descriptions[2]
        val time_value = requireView().findViewById(R.id.tv_time) as TextView
        time_value.text = item.totalTime.toString()
        val time_desc = requireView().findViewById(R.id.tv_time_desc) as TextView
        time_desc.text = descriptions[3]
    }

    private fun loadWeekData(year: Int?, week: Int?, days: Int?) {
        // The dialog stays up until mHandler dismisses it on success or failure.
        dialog?.show()
        // enqueue runs the call asynchronously; its result reaches the UI only through the
        // messages posted to mHandler.
        apiClient().recordService().getWeekRunRecordDataInfoByIndex(year, week, days).enqueue(object : Callback<Resp<ArrayList<RecordInfoDataBean>>> {
            override fun onResponse(call: Call<Resp<ArrayList<RecordInfoDataBean>>>?, response: Response<Resp<ArrayList<RecordInfoDataBean>>>?) {
                // A response counts as success only when HTTP succeeded, the body code is 1 and
                // data is non-null; every other case takes the failure path.
                if (response != null && response.isSuccessful && response.body()?.code == 1 && response.body()?.data != null) {
                    val list = response.body()!!.data!!
                    LogUtil.d("dev", mDataList.toString())
                    if (firstLoad) {
                        // On the first success list[0] is read as the latest period, so that
                        // response must hold at least one item; it sets both the shown and the
                        // latest fields.
                        val bean = list[0]
                        selectedWeek = bean.week
                        latestWeek = bean.week
                        currentMonth = bean.month
                        selectedMonth=bean.month
                        currentYear = bean.year
                        selectedYear=bean.year
                        firstLoad = false
                    }
                    // Appended after the items already held, so the indexes of newer periods do
                    // not shift.
                    mDataList.addAll(list)
                    // Rendering goes through the handler so it passes the view-null check before
                    // touching views.
                    mHandler.sendEmptyMessage(MSG_SUCCESS)
                } else {
                    mHandler.sendEmptyMessage(MSG_FAILURE)
                }
            }
            override fun onFailure(call: Call<Resp<ArrayList<RecordInfoDataBean>>>?, t: Throwable?) {
                LogUtil.d("dev", t.toString())
                // Network errors and unreadable responses get the same rollback as a rejected
                // response.
                mHandler.sendEmptyMessage(MSG_FAILURE)
            }
        })
    }

    /**
     * Same flow as loadWeekData with month arguments; the first success fills the week fields too,
     * from the item's week value.
     */
    private fun loadMonthData(year: Int?, month: Int?, days: Int?) {
        dialog?.show()
        apiClient().recordService().getMonthRunRecordDataInfoByIndex(year, month, days).enqueue(object : Callback<Resp<ArrayList<RecordInfoDataBean>>> {
            override fun onResponse(call: Call<Resp<ArrayList<RecordInfoDataBean>>>?, response: Response<Resp<ArrayList<RecordInfoDataBean>>>?) {
                if (response != null && response.isSuccessful && response.body()?.code == 1 && response.body()?.data != null) {
                    val list = response.body()!!.data!!
                    LogUtil.d("dev", mDataList.toString())
                    // Reads list[0], so the first successful month response must not be empty.
                    if (firstLoad) {
                        val bean = list[0]
                        selectedWeek = bean.week
                        latestWeek = bean.week
                        currentYear = bean.year
                        selectedYear=bean.year
                        currentMonth = bean.month
                        selectedMonth=bean.month
                        firstLoad = false
                    }
                    mDataList.addAll(list)
                    LogUtil.d("dev", mDataList.toString())
                    mHandler.sendEmptyMessage(MSG_SUCCESS)
                } else {
                    mHandler.sendEmptyMessage(MSG_FAILURE)
                }

            }

            override fun onFailure(call: Call<Resp<ArrayList<RecordInfoDataBean>>>?, t: Throwable?) {
                LogUtil.d("dev", t.toString())
                mHandler.sendEmptyMessage(MSG_FAILURE)
            }
        })
    }

    /**
     * Same flow for years, taking only a year and the extra value; the first success sets all the
     * latest-period fields from list[0].
     */
    private fun loadYearData(year: Int?, days: Int?) {
        dialog?.show()
        apiClient().recordService().getYearRunRecordDataInfoByIndex(year, days).enqueue(object : Callback<Resp<ArrayList<RecordInfoDataBean>>> {
            override fun onResponse(call: Call<Resp<ArrayList<RecordInfoDataBean>>>?, response: Response<Resp<ArrayList<RecordInfoDataBean>>>?) {
                if (response != null && response.isSuccessful && response.body()?.code == 1 && response.body()?.data != null) {
                    val list = response.body()!!.data!!
                    LogUtil.d("dev", mDataList.toString())
                    if (firstLoad) {
                        val bean = list[0]
                        selectedWeek = bean.week
                        latestWeek = bean.week
                        currentMonth = bean.month
                        selectedMonth=bean.month
                        currentYear = bean.year
                        selectedYear=bean.year
                        firstLoad = false
                    }
                    // Appended so that older years follow newer ones, as computePosition expects.
                    mDataList.addAll(list)
                    mHandler.sendEmptyMessage(MSG_SUCCESS)
                } else {
                    mHandler.sendEmptyMessage(MSG_FAILURE)
                }

            }

            override fun onFailure(call: Call<Resp<ArrayList<RecordInfoDataBean>>>?, t: Throwable?) {
                LogUtil.d("dev", t.toString())
                mHandler.sendEmptyMessage(MSG_FAILURE)

            }
        })
    }


    /**
     * After this the fragment's view is null, which the handler checks before doing any UI work.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
    companion object {
        /**
         * Message codes sent by the load callbacks and matched in mHandler; they only need to
         * differ from each other.
         */
        val MSG_SUCCESS = 0x101
        val MSG_FAILURE = 0x102
    }
}
