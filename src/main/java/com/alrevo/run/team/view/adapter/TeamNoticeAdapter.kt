/*
 * Lists team notices in a RecyclerView, each row showing author, content, updated_at and a role
 * icon; the first row also gets a coloured 【最新公告】 prefix. When a row is created, the adapter
 * itself is attached as the click listener of its container. Binding stores the row's TeamNotice
 * in that container's tag, and onClick reads it back and forwards it to the NoticeClickListener
 * set through setListener. setNotices replaces the list and addNotices appends to it, and both
 * redraw every row.
 */
package com.alrevo.run.team.view.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.model.TeamNotice

/**
 * Implementing View.OnClickListener lets one adapter instance handle clicks for every row.
 */
class TeamNoticeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    private val notices = ArrayList<TeamNotice>()
    /**
     * Stays null until setListener is called. Until then, onClick ignores clicks.
     */
    private var listener: NoticeClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createNoticeHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindNoticeHolder(holder as NoticeViewHolder, position)
    }

    private fun createNoticeHolder(parent: ViewGroup, viewType: Int): NoticeViewHolder {
        val layoutView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_team_notice, parent, false)
        // The listener is attached once per created view, not on each bind. This still works
        // because the clicked notice is read from the tag when the click happens.
        layoutView.findViewById<View>(R.id.item_team_notice_container).setOnClickListener(this)
        return NoticeViewHolder(layoutView)
    }

    private fun bindNoticeHolder(holder: NoticeViewHolder, position: Int) {
        val notice = notices.get(position)
        holder.authorView.text = notice.nick_name
        // Only the notice at index 0 gets the prefix, so the caller's list order decides which
        // notice counts as the latest.
        if (position == 0) {
            val ss = SpannableString("【最新公告】" + "  " + notice.content)
            // The span from 0 to 6 covers exactly the six characters of 【最新公告】. The two spaces and
            // the content keep the default colour.
            ss.setSpan(ForegroundColorSpan(Color.parseColor("#fffc6500")), 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            holder.contentView.text = ss
        } else {
            holder.contentView.text = notice.content
        }
        holder.dateView.text = notice.updated_at
        // onClick reads this tag, so it must be set on every bind. Otherwise a recycled row would
        // report the notice it showed before.
        holder.containerView.tag = notice

        // 按角色名称显示队长或管理员图标
        val role = notice.role
        // These are substring tests and 队 is checked first, so a role containing both characters
        // gets the chief icon. GONE removes the icon's space when there is no badge.
        if(role.contains("队")){
            holder.roleView.visibility = View.VISIBLE
            holder.roleView.setImageResource(R.drawable.icon_rank_chief)
        }else if(role.contains("管")){
            holder.roleView.visibility = View.VISIBLE
            holder.roleView.setImageResource(R.drawable.icon_rank_admin)

        }else{
            holder.roleView.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return notices.size
    }

    /**
     * Appends without clearing. Duplicates are not filtered.
     */
    fun addNotices(dataList: ArrayList<TeamNotice>) {
        notices.addAll(dataList)
        notifyDataSetChanged()
    }

    interface NoticeClickListener {
        fun onNoticeClick(view: View, notice: TeamNotice)
    }

    override fun onClick(v: View) {
        if (listener != null) {
            listener!!.onNoticeClick(v, v.tag as TeamNotice)
        }
    }

    fun setListener(listener: NoticeClickListener) {
        this.listener = listener
    }

    fun setNotices(dataList: ArrayList<TeamNotice>) {
        notices.clear()
        notices.addAll(dataList)
        notifyDataSetChanged()
    }

    class NoticeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val authorView: TextView = itemView.findViewById(R.id.item_team_notice_author)
        val containerView: LinearLayout = itemView.findViewById(R.id.item_team_notice_container)
        val contentView: TextView = itemView.findViewById(R.id.item_team_notice_content)
        val dateView: TextView = itemView.findViewById(R.id.item_team_notice_date)
        val roleView: ImageView = itemView.findViewById(R.id.item_team_notice_who)
    }
}
