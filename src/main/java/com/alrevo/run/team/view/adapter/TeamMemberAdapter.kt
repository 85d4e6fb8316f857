/*
 * Lists team members with a name, a join time, a mileage to two decimals, a sex icon and an
 * avatar. Rows are filled from a private list that setData replaces and addData extends. A tap on
 * a row passes the Manager bound to that row to the itemClick callback given at construction.
 */
package com.alrevo.run.team.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.team.model.http.Manager

import java.text.DecimalFormat
import java.util.ArrayList

class TeamMemberAdapter(private val context: Context,
                        private val itemClick: (Manager) -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val dataList = ArrayList<Manager>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindMemberHolder(holder as MemberViewHolder?, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createMemberHolder(parent, viewType)
    }

    /**
     * The count comes from the private list, so it changes only through setData and addData.
     */
    override fun getItemCount() = dataList.size

    fun createMemberHolder(group: ViewGroup?, position: Int): MemberViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_team_members, group, false)
        return MemberViewHolder(view, itemClick)
    }

    fun bindMemberHolder(holder: MemberViewHolder?, position: Int) {
        // The pattern "0.00" always prints two decimals, so 3.5 becomes "3.50 km" and 0 becomes
        // "0.00 km".
        val df = DecimalFormat("0.00")
        val item: Manager = dataList[position]
        holder?.nameText?.text = item.nick_name
        holder?.createdText?.text = item.enqueue_time
        holder?.mileText?.text = "${df.format(item.total_mileage)} km"

        // A sex of 0 shows the male icon. Any other value shows the female icon, and it goes into
        // markImage.
        if (item.sex == 0)
            holder?.markImage?.setImageResource(R.drawable.icon_sex_man)
        else
            holder?.markImage?.setImageResource(R.drawable.icon_sex_girl)
        Glide.with(context).load(item.avatar).into(holder?.avatarImage)
        // A new listener is attached on every bind and captures this item. A recycled row
        // therefore reports the member it was last bound to.
        holder?.itemView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                itemClick(item)
            }
        })
    }

    /**
     * Copies the given members in and redraws every row.
     */
    fun setData(data: List<Manager>) {
        dataList.clear()
        dataList.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Appends for paging and redraws all rows.
     */
    fun addData(data: List<Manager>) {
        dataList.addAll(data)
        notifyDataSetChanged()
    }


    /**
     * Holds the child views of one member row. The click handling itself is wired in
     * bindMemberHolder.
     */
    inner class MemberViewHolder(view: View,
                                 private val itemClick: (Manager) -> Unit)
        : RecyclerView.ViewHolder(view) {
        val nameText = view.findViewById<TextView>(R.id.item_team_members_name)
        val avatarImage = view.findViewById<ImageView>(R.id.item_team_members_avatar)
        val createdText = view.findViewById<TextView>(R.id.item_team_members_created)
        val markImage = view.findViewById<ImageView>(R.id.item_team_members_role)
        val mileText = view.findViewById<TextView>(R.id.item_team_members_mile)
        val sexImage = view.findViewById<ImageView>(R.id.item_team_members_mark)

    }

    /**
     * Returns the callback passed to the constructor.
     */
    fun getItemClick(): (Manager) -> Unit {
        return itemClick

    }

}
