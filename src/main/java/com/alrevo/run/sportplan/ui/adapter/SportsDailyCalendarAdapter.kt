/*
 * Lists one day's sports projects, filled from outside through setProjects and emptied through
 * clearProjects; each call replaces the whole list and redraws it. Each row shows the project name
 * and an icon for its target type. Tapping a row opens the project's detail screen, passing the
 * project id.
 */
package com.alrevo.run.sportplan.ui.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.sportplan.activity.SportsProjectDetailActivity
import com.alrevo.run.sportplan.model.bean.SportsTable

class SportsDailyCalendarAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Changed only by replacing its whole contents, never item by item.
     */
    private val projects = arrayListOf<SportsTable.SportsProject>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createDailyViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as DailyViewHolder, position)
    }

    override fun getItemCount(): Int = projects.size

    /**
     * 清空数据
     */
    fun clearProjects() {
        projects.clear()
        notifyDataSetChanged()
    }

    /**
     * 设置集合数据
     */
    fun setProjects(dataList: ArrayList<SportsTable.SportsProject>) {
        // Copies the given items, so later additions to or removals from the caller's list are not
        // seen until setProjects is called again.
        projects.clear()
        projects.addAll(dataList)

        notifyDataSetChanged()
    }

    /**
     * 创建DailyViewHolder
     */
    fun createDailyViewHolder(parent: ViewGroup, viewType: Int): DailyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_sports_daily_calendar, parent, false)

        return DailyViewHolder(view)
    }

    /**
     * 绑定DailyViewHolder
     */
    fun bindViewHolder(holder: DailyViewHolder, position: Int) {
        val project = projects[position]

        // 设置name
        holder.descView.text = project.name

        // 设置目标属性
        if (project.target_type == 0) {
            holder.typeView.setImageResource(R.drawable.bg_daily_type_times)
        } else {
            holder.typeView.setImageResource(R.drawable.bg_daily_type_km)
        }

        // 设置点击监听
        holder.containerView.setOnClickListener {
            val intent = Intent(context, SportsProjectDetailActivity::class.java)
            // NEW_TASK lets startActivity work when the given context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Only the project id is passed, under the DATA key.
            intent.putExtra("DATA", project.id)
            context.startActivity(intent)
        }
    }

    class DailyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val descView: TextView = itemView.findViewById<View>(R.id.item_sports_daily_calendar_desc) as TextView
        val typeView: ImageView = itemView.findViewById<View>(R.id.item_sports_daily_calendar_type) as ImageView
        val containerView: CardView = itemView.findViewById<View>(R.id.item_sports_daily_calendar_container) as CardView
    }
}
