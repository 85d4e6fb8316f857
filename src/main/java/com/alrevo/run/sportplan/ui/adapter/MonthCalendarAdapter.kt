/*
 * Drives a month grid of day cells and keeps a second adapter, the daily project list, in step
 * with it. setMonthData rebuilds the item list in three parts: seven week-header cells, then
 * blankCount empty lead-in cells, then one entry per day. It also clears any selection and empties
 * the daily list. bindViewHolder then renders each position according to which part its index
 * falls in. Binding today's cell in the current month, or tapping any day cell, hands that day's
 * project list to sportsAdapter. selectedHolder is the state shared between clicks, so the
 * previous selection's look can be restored before the new one is marked.
 */
package com.alrevo.run.sportplan.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.model.RecordInfoDataBean
import com.alrevo.run.util.DateUtils

class MonthCalendarAdapter(private val context:Context,private val sportsAdapter:SportsDailyCalendarAdapter):RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * Full cell list in display order; a position maps to a day only after skipping the
     * header-plus-blank offset used in bindViewHolder.
     */
    private val items = arrayListOf<RecordInfoDataBean.DataList>()
    /**
     * Seven empty beans standing in for the week header row; the same instances are copied into
     * items on every setMonthData call.
     */
    private val placeholders = arrayListOf<RecordInfoDataBean.DataList>()
    /**
     * Seven weekday labels from Sunday to Saturday, then twelve empty strings, so the
     * header-and-blank lookup in bindViewHolder stays in range for blankCount from 0 to 12.
     */
    private val weekDayNames = arrayListOf<String>()
    /**
     * Number of empty cells before day one, which shifts every day cell right by that many
     * positions; set only by setMonthData.
     */
    private var blankCount = 0
    /**
     * True only when the shown month is the current one; combined with the day number to pick out
     * the today cell.
     */
    var isCurrentMonth: Boolean = false
        private set
    /**
     * Holder of the most recently tapped day cell, or null when nothing is selected; reset by
     * setMonthData because old holders no longer match the new data.
     */
    var selectedHolder: MonthCalendarAdapter.MonthViewHolder? = null

    init{
        placeholders.clear()
        placeholders.add(RecordInfoDataBean.DataList())
        placeholders.add(RecordInfoDataBean.DataList())
        placeholders.add(RecordInfoDataBean.DataList())
        placeholders.add(RecordInfoDataBean.DataList())
        placeholders.add(RecordInfoDataBean.DataList())
        placeholders.add(RecordInfoDataBean.DataList())
        placeholders.add(RecordInfoDataBean.DataList())
        weekDayNames.add("日")
        weekDayNames.add("一")
        weekDayNames.add("二")
        weekDayNames.add("三")
        weekDayNames.add("四")
        weekDayNames.add("五")
        weekDayNames.add("六")
        weekDayNames.add("")
        weekDayNames.add("")
        weekDayNames.add("")
        weekDayNames.add("")
        weekDayNames.add("")
        weekDayNames.add("")
        weekDayNames.add("")
        weekDayNames.add("")
        weekDayNames.add("")
        weekDayNames.add("")
        weekDayNames.add("")
        weekDayNames.add("")

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createMonthViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as MonthViewHolder, position)
    }

    override fun getItemCount(): Int = items.size

    /**
     * 设置集合数据
     */
    fun setMonthData(dataList: ArrayList<RecordInfoDataBean.DataList>, blankCount: Int, isCurrentMonth: Boolean) {
        // Worked example: blankCount 3 and 30 days gives 7 header + 3 blank + 30 = 40 items, with
        // day 1 at position 10.
        items.clear()
        items.addAll(placeholders)

        this.blankCount = blankCount
        this.isCurrentMonth = isCurrentMonth

        // 填充日期占位
        for (i in 0 until this.blankCount) {
            items.add(RecordInfoDataBean.DataList())
        }

        items.addAll(dataList)

        selectedHolder = null
        // Empties the daily list so it shows nothing until today's cell is bound or a day is
        // tapped.
        sportsAdapter.clearProjects()

        notifyDataSetChanged()
    }
    fun createMonthViewHolder(parent: ViewGroup, viewType: Int): MonthViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_sports_month_calendar, parent, false)

        return MonthViewHolder(view)
    }

    /**
     * 绑定 MonthViewHolder
     */
    fun bindViewHolder(holder: MonthViewHolder, i: Int) {
        val bean = items[i]
        // Reset first because a recycled holder may previously have been a clickable day cell.
        holder.containerView.setClickable(false)

        // Positions below 7 + blankCount are header labels or blank lead-in cells; both show only
        // text from weekDayNames, which is empty for the blanks.
        if (i < (7 + blankCount)) {//判断 是星期行 还是 日期行

            holder.dayText.text = weekDayNames[i]
            holder.dayText.setTextColor(context.resources.getColor(R.color.color_nine_gray))
            holder.dayText.setTextSize(12f)

            holder.bgView.visibility = View.INVISIBLE
            holder.timesView.visibility = View.INVISIBLE
            holder.kmView.visibility = View.INVISIBLE
            holder.dividerView.visibility = View.INVISIBLE
        } else{
            // The day number comes from the bean's item value converted to Int.
            holder.dayText.text = bean.item.toInt().toString()
            holder.dayText.setTextColor(context.resources.getColor(R.color.color_three))
            holder.dayText.setTextSize(14f)

            // runPlan_mil and runPlan_time equal to 1 mark a distance goal and a count goal; GONE
            // in the single-goal cases frees the hidden marker's space, while INVISIBLE in the
            // no-goal case keeps the cell's layout unchanged.
            if (bean.runPlan_mil == 1 && bean.runPlan_time == 1) {
                /*
                 *如果有次数和距离，则都显示
                 */
                holder.timesView.setVisibility(View.VISIBLE)
                holder.kmView.setVisibility(View.VISIBLE)
                holder.dividerView.setVisibility(View.VISIBLE)
            } else if (bean.runPlan_mil == 1) {
                /*
                     如果运动目标只是距离，则距离的点展示，分割线不展示，次数的点不展示
                     */
                holder.timesView.setVisibility(View.GONE)
                holder.kmView.setVisibility(View.VISIBLE)
                holder.dividerView.setVisibility(View.GONE)
            } else if (bean.runPlan_time == 1) {
                /*
                  如果运动目标只是次数，则距离的点不展示，分割线不展示，次数的点展示
                 */
                holder.timesView.setVisibility(View.VISIBLE)
                holder.kmView.setVisibility(View.GONE)
                holder.dividerView.setVisibility(View.GONE)
            } else {
                /*
                     如果运动没有目标，则都不展示
                    */
                holder.timesView.setVisibility(View.INVISIBLE)
                holder.kmView.setVisibility(View.INVISIBLE)
                holder.dividerView.setVisibility(View.INVISIBLE)
            }

            // Any nonzero mileage shows the running icon as the cell background; the today check
            // below may then replace it.
            if (bean.mileage != 0f) {
                /*
                 * 如果该天的里程不为0
                */
                holder.bgView.visibility = View.VISIBLE
                holder.bgView.setImageResource(R.drawable.running_add_icon)
            } else {
                holder.bgView.visibility = View.INVISIBLE
            }
            // Today's cell swaps its number for 今, uses the highlight colour and pushes its
            // projects to the daily list, so that list shows today after each rebuild.
            if (bean.item.toInt() == DateUtils.getCurrentDay() && isCurrentMonth) {
                holder.bgView.visibility = View.VISIBLE
                holder.bgView.setImageResource(R.drawable.bg_daily_today)
                holder.dayText.text = "今"
                holder.dayText.setTextColor(context.resources.getColor(R.color.bg_main_v2))
                sportsAdapter.setProjects(bean.list)
            }else{
                holder.dayText.setTextColor(context.resources.getColor(R.color.color_three))
            }
            holder.containerView.setClickable(true)
            // The bean is stored as the tag so a later click can read back the previously selected
            // cell's data and restore it.
            holder.containerView.setTag(bean)
            holder.containerView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View) {
                    if(selectedHolder==null) {
                        selectedHolder = holder
                        selectedHolder!!.bgView.visibility = View.VISIBLE
                        holder.bgView.setImageResource(R.drawable.bg_daily_select)
                        holder.dayText.setTextColor(context.resources.getColor(R.color.color_three))
                    }else{
                        // Restores the previous selection with the same mileage and today rules
                        // used in binding, before marking the tapped cell as selected.
                        val selectedBean =  selectedHolder!!.containerView.tag as RecordInfoDataBean.DataList
                        if(selectedBean.mileage !=  0f){
                            selectedHolder!!.bgView.visibility = View.VISIBLE
                            selectedHolder!!.bgView.setImageResource(R.drawable.running_add_icon)
                        }else{
                            selectedHolder!!.bgView.visibility = View.INVISIBLE
                        }
                        if (selectedBean.item.toInt() == DateUtils.getCurrentDay() && isCurrentMonth) {
                            selectedHolder!!.bgView.visibility = View.VISIBLE
                            selectedHolder!!.bgView.setImageResource(R.drawable.bg_daily_today)
                            selectedHolder!!.dayText.text = "今"
                            selectedHolder!!.dayText.setTextColor(context.resources.getColor(R.color.bg_main_v2))
                        }else{
                            selectedHolder!!.dayText.setTextColor(context.resources.getColor(R.color.color_three))
                        }
                        holder.bgView.visibility = View.VISIBLE
                        holder.bgView.setImageResource(R.drawable.bg_daily_select)
                        holder.dayText.setTextColor(context.resources.getColor(R.color.color_three))
                        selectedHolder = holder
                    }
                    // Every tap, first or later, shows the tapped day's projects in the daily
                    // list.
                    sportsAdapter.setProjects(bean.list)
                }
            })
        }
    }

    /**
     * Looks up the cell's views once per inflated item view.
     */
    class MonthViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dayText: TextView = itemView.findViewById<View>(R.id.item_sports_calendar_day) as TextView
        val bgView: ImageView = itemView.findViewById<View>(R.id.item_sports_calendar_bg) as ImageView
        val containerView: RelativeLayout = itemView.findViewById<View>(R.id.item_sports_calendar_container) as RelativeLayout
        val timesView: ImageView = itemView.findViewById<View>(R.id.item_sports_calendar_type_times) as ImageView
        val kmView: ImageView = itemView.findViewById<View>(R.id.item_sports_calendar_type_km) as ImageView
        val dividerView: View = itemView.findViewById<View>(R.id.item_sports_calendar_type_divider)
    }
}
