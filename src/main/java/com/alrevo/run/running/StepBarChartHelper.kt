/*
 * Configures an MPAndroidChart bar chart and fills it with one bar per record, showing either
 * mileage or combined step counts. The constructor applies fixed styling once. Each call to
 * showData then styles the axes, finds the largest value, installs a marker and, when asked,
 * builds the bars. fillBarData relies on the maxValue field that showData sets just before, so it
 * is only called from there. Nested formatters turn the 1-based bar x positions into axis labels,
 * and the companion object holds shared string constants.
 */
package com.alrevo.run.running

import android.app.Activity
import android.graphics.Color
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.alrevo.run.model.RecordInfoDataBean
import com.alrevo.run.widget.ChartMarkerView

class StepBarChartHelper {

    /**
     * Largest value in the current data set, kept so fillBarData can add a one-percent floor to
     * every bar; it is 20 when the data is all zero or empty.
     */
    private var maxValue = 0f

    var activity: Activity
    var barChart: BarChart
    /**
     * Only chooses which no-data text initChart shows: value 2 selects one message, any other
     * value the other.
     */
    private var chartType = 1

    /**
     * initChart runs here, so styling and the selection listener are applied once per helper,
     * before any data arrives.
     */
    constructor(_activity: Activity, stepBarChart: BarChart, chartType: Int) {
        activity = _activity
        barChart = stepBarChart
        this.chartType = chartType
        initChart()
    }

    private fun initChart() {
        barChart.setHighlightFullBarEnabled(true)
        if (chartType == 2) {
            barChart.setNoDataText("暂无计步统计")
        } else {
            barChart.setNoDataText("暂无跑步统计")
        }
        barChart.setDrawValueAboveBar(true)
        barChart.setTouchEnabled(true)
        barChart.setDragEnabled(true)
        barChart.setScaleEnabled(false)
        barChart.setPinchZoom(true)
        val description = barChart.description
        description.isEnabled = false
        val newDesc = Description()
        newDesc.isEnabled = false
        barChart.description = newDesc
        barChart.setDrawBarShadow(false)
        barChart.setDrawValueAboveBar(true)
        barChart.setMaxVisibleValueCount(100)
        barChart.setDrawGridBackground(false)
        val l = barChart.legend
        l.isEnabled = false
        barChart.setOnChartValueSelectedListener(ChartSelectionListener())
    }

    /**
     * Resets the chart, styles both axes for the given data, then draws bars only when isRefresh
     * is true. updateType 0 means mileage and anything else means steps, both here and in
     * fillBarData.
     */
    fun showData(
        isRefresh: Boolean,
        xAxisValueFormatter: IAxisValueFormatter,
        dataBean: ArrayList<RecordInfoDataBean.DataList>,
        updateType: Int
    ) {
        barChart.clear()
        val xAxis = barChart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.isEnabled = true
        // A granularity of 1 together with one label per record keeps labels on the whole-number x
        // positions where the bars sit.
        xAxis.granularity = 1f
        xAxis.labelCount = dataBean.size
        xAxis.valueFormatter = xAxisValueFormatter
        xAxis.textColor =Color.parseColor("#999999")
        xAxis.axisLineColor =Color.parseColor("#efefef")

        val rightAxis = barChart.axisRight
        rightAxis.isEnabled =false
        rightAxis.setLabelCount(5, false)
        rightAxis.axisMinimum =0f
        val l = barChart.axisLeft
        l.axisMinimum = 0f
        l.axisLineColor =Color.parseColor("#00000000")
        l.setLabelCount(5, false)
        l.setDrawGridLines(true)
        l.textColor =Color.parseColor("#999999")
        l.gridColor =Color.parseColor("#efefef")
        // Type 0 scales by mileage; any other type scales by app_step plus shoe_step, the same sum
        // the bars later draw.
        if (updateType == 0) {
            maxValue = findMaxMileage(dataBean)
        } else {
            maxValue = findMaxAppStep(dataBean).toFloat()
        }
        // Clears any fixed maximum left from an earlier call, so the left axis scales
        // automatically unless the zero case below pins it.
        l.resetAxisMaximum()
        // With no positive values (an empty list, or all zeros), the axis is fixed at 0 to 20 and
        // the bar floor becomes 20 / 100 = 0.2.
        if (maxValue == 0f) {
            l.axisMaximum = 20f
            maxValue = 20f
        }
        // The marker receives the same floor offset (maxValue / 100) that fillBarData adds to
        // every bar.
        barChart.marker = ChartMarkerView(activity, maxValue / 100, updateType)
        l.textColor =Color.parseColor("#666666")
        if (isRefresh) {
            fillBarData(dataBean, updateType)
        }

    }


    /**
     * Builds one entry per record at x = i + 1 with height gain + maxValue / 100. Zero days become
     * visible grey stubs; other days are orange. For example, if maxValue is 5000 the floor is 50,
     * so a 1200-step day is drawn at 1250 and a zero day at 50.
     */
    private fun fillBarData(dataBean: ArrayList<RecordInfoDataBean.DataList>, updateType: Int) {
        val values = ArrayList<BarEntry>()
        val size = dataBean.size
        var maxX = -1f
        var maxY = -1f
        var ischeck = false
        val colors = ArrayList<Int>()
        for (i in 0 until size) {
            val gain = if (updateType == 0) {
                dataBean[i].mileage
            } else {
                dataBean[i].app_step.toFloat() + dataBean[i].shoe_step
            }
            // ischeck becomes true once any record is non-zero, and only then are highlighting and
            // animation turned on below.
            if (gain != 0f) {
                ischeck = true
            }
            // The floor is the same for every bar, so this tracks the tallest gain. The strict <
            // keeps the earliest index on ties: with gains 3, 7, 7 the bar at x = 2 is chosen.
            if (maxY < gain + ((maxValue) / 100)) {
                maxY = gain + ((maxValue) / 100)

                maxX = i.toFloat() + 1
            }
            if (gain == 0f) {
                colors.add(Color.parseColor("#999999"))
                values.add(BarEntry(i.toFloat() + 1, (maxValue) / 100))
            } else {
                colors.add(Color.parseColor("#ff6300"))
                values.add(BarEntry(i.toFloat() + 1, ((maxValue) / 100) + gain))
            }
        }
        val highEntry = BarEntry(maxX, maxY)
        if (barChart.data != null && barChart.data.dataSetCount > 0) {
            val set1 = barChart.data.getDataSetByIndex(0) as BarDataSet
            set1.values = values
            barChart.data.notifyDataChanged()
            // Bar width depends on the bar count: fewer than 12 gives 0.16, more than 12 gives
            // 0.65, and exactly 12 gives 0.3. The same rule is repeated when a new BarData is
            // built.
            if (values.size < 12) {
                barChart.data.barWidth = 0.16f  //柱子宽度
            }else if (values.size > 12){
                barChart.data.barWidth = 0.65f  //柱子宽度
            } else {
                barChart.data.barWidth = 0.3f  //柱子宽度
            }
            barChart.notifyDataSetChanged()
        } else {
            // The first build creates the data set with per-bar colours; values are not drawn and
            // the highlight is transparent.
            val set = BarDataSet(values, "The year 2017")
            set.colors = colors
            set.valueTextColor = Color.parseColor("#ffffff")
            set.highLightColor = 0
            set.highLightAlpha = 0

            val dataSets = ArrayList<IBarDataSet>()
            set.setDrawValues(false)
            dataSets.add(set)

            val data = BarData(dataSets)
            data.setValueTextSize(8f)
            if (values.size < 12) {
                data.barWidth = 0.16f  //柱子宽度
            } else if (values.size > 12){
                data.barWidth = 0.65f  //柱子宽度
            } else {
                data.barWidth = 0.3f  //柱子宽度
            }
            barChart.data = data
            // The data is attached before this point, so getBarBounds can locate the tallest bar.
            // Its centre is turned into a highlight as if it had been touched, and the bars then
            // animate up over 1000 ms. All-zero data leaves highlighting off.
            if (ischeck) {
                set.isHighlightEnabled = true
                val boundHigh = barChart.getBarBounds(highEntry)

                val tempHighLight = barChart.getHighlightByTouchPoint(
                    boundHigh.centerX(), boundHigh.centerY()
                )
                val hightLight = arrayOf(tempHighLight)
                barChart.highlightValues(hightLight)
                barChart.animateY(1000, Easing.EasingOption.EaseInSine)
            } else {
                set.isHighlightEnabled = false
            }
        }
    }


    /**
     * Starts from 0, so an empty list or all non-positive mileages give 0, which triggers the
     * fixed 20 scale in showData.
     */
    private fun findMaxMileage(dataBean: ArrayList<RecordInfoDataBean.DataList>): Float {
        var maxValue = 0f
        val size = dataBean.size
        for (i in 0 until size) {
            val temp = dataBean[i].mileage
            if (maxValue < temp) {
                maxValue = temp
            }
        }
        return maxValue
    }

    /**
     * Uses the same app_step + shoe_step sum that fillBarData draws, so the axis scale and the bar
     * heights stay consistent.
     */
    private fun findMaxAppStep(dataBean: ArrayList<RecordInfoDataBean.DataList>): Int {
        var maxValue = 0
        val size = dataBean.size
        for (i in 0 until size) {
            val temp = dataBean[i].app_step + dataBean[i].shoe_step
            if (maxValue < temp) {
                maxValue = temp
            }
        }
        return maxValue
    }


    class ChartSelectionListener : OnChartValueSelectedListener {
        override fun onValueSelected(e: Entry?, h: Highlight?) {
            // Ignores a null entry; otherwise selecting a bar has no further effect here.
            if (e == null) return
        }

        override fun onNothingSelected() {

        }
    }


    /**
     * Maps the bar positions 1 to 7 to weekday labels, and any other position, such as 0 or 8, to
     * "-".
     */
    class WeekdayAxisFormatter : IAxisValueFormatter {
        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            return if (value == 1f) {
                "一"
            } else if (value == 2f) {
                "二"
            } else if (value == 3f) {
                "三"
            } else if (value == 4f) {
                "四"
            } else if (value == 5f) {
                "五"
            } else if (value == 6f) {
                "六"
            } else if (value == 7f) {
                "日"
            } else {
                "-"
            }
        }


    }

    /**
     * Prints positions 1 to 12 as whole numbers, for example 7f gives "7". Any other position,
     * including 13 or 0.5, gives "·".
     */
    class MonthDayAxisFormatter : IAxisValueFormatter {
        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            return if (value == 1f) {
                value.toInt().toString()
            } else if (value == 2f) {
                value.toInt().toString()
            } else if (value == 3f) {
                value.toInt().toString()
            } else if (value == 4f) {
                value.toInt().toString()
            } else if (value == 5f) {
                value.toInt().toString()
            } else if (value == 6f) {
                value.toInt().toString()
            } else if (value == 7f) {
                value.toInt().toString()
            } else if (value == 8f) {
                value.toInt().toString()
            } else if (value == 9f) {
                value.toInt().toString()
            } else if (value == 10f) {
                value.toInt().toString()
            } else if (value == 11f) {
                value.toInt().toString()
            } else if (value == 12f) {
                value.toInt().toString()
            } else {
                "·"
            }

        }
    }

    /**
     * Labels only positions 1, 5, 10, 15, 20, 25 and 30 with their number; every other position
     * shows "•".
     */
    class CountAxisFormatter : IAxisValueFormatter {

        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            return if (value == 1f) {
                value.toInt().toString()
            } else if (value == 5f) {
                value.toInt().toString()
            } else if (value == 10f) {
                value.toInt().toString()
            } else if (value == 15f) {
                value.toInt().toString()
            } else if (value == 20f) {
                value.toInt().toString()
            } else if (value == 25f) {
                value.toInt().toString()
            } else if (value == 30f) {
                value.toInt().toString()
            } else {
                "•"
            }
        }


    }

    /**
     * Shared keys, type names, summary label arrays and tip texts. Each run label array has five
     * entries and each step label array has two.
     */
    companion object Constants {
        val periodType = "PEROD"
        val weekType = "WEEK"
        val monthType = "MONTH"
        val yearType = "YEAR"
        val limitYearKey = "LIMIT_YEAR"
        val limitMonthKey = "LIMIT_MONTH"
        val stepOrRunKey = "STEP_OR_RUN"
        private const val STATUS_CODE_KEY = "STATU_CODE"

        val runWeekLabels = arrayOf("总公里数(KM)", "总积分", "平均配速", "总时长", "消耗卡路里")
        val runMonthLabels = arrayOf("总公里数(KM)", "总积分", "平均配速", "总时长", "消耗卡路里")

        val runYearLabels = arrayOf("总公里数(KM)", "总积分", "平均配速", "总时长", "消耗卡路里")
        val stepWeekLabels = arrayOf("周步数(步)", "获得总积分")
        val stepMonthLabels = arrayOf("月步数(步)", "获得总积分")
        val stepYearLabels = arrayOf("年步数(步)", "获得总积分")
        val violationWeekTip = "如有违规记录,将不计入成绩"
        val violationMonthTip = "如有违规记录,将不计入成绩"
        val violationYearTip = "如有违规记录,将不计入成绩"
        val hardwareWeekTip = "由于部分手机硬件配置原因，以上数据仅供参考"
        val hardwareMonthTip = "由于部分手机硬件配置原因，以上数据仅供参考"
        val hardwareYearTip = "由于部分手机硬件配置原因，以上数据仅供参考"
    }


}
