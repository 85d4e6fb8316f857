/*
 * Lists team members for multi-selection. Each row shows a select icon, sex, name, join time,
 * mileage and avatar. A tap flips the select flag on the bound Manager object itself, then calls
 * the callback with that row's select icon view and the item. Because the list holds the caller's
 * Manager references, the selection stays across rebinds and the caller can read it back from its
 * own objects.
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

class TeamMemberSelectAdapter(private val context: Context,
                              private val itemClick: (ImageView, Manager) -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val dataList = ArrayList<Manager>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindMemberHolder(holder as MemberSelectViewHolder?, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createMemberHolder(parent, viewType)
    }

    override fun getItemCount() = dataList.size

    fun createMemberHolder(group: ViewGroup?, position: Int): MemberSelectViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_remove_team_members, group, false)
        return MemberSelectViewHolder(view, itemClick)
    }

    fun bindMemberHolder(holder: MemberSelectViewHolder?, position: Int) {
        val df = DecimalFormat("0.00")
        val item: Manager = dataList[position]

        // The icon is taken from the item's flag on every bind, so recycled rows show the right
        // selection state.
        if (item.select)
            holder?.selectImage?.setImageResource(R.drawable.select_icon2)
        else
            holder?.selectImage?.setImageResource(R.drawable.select_normal_icon)

        // A sex of 0 shows the male icon, and any other value shows the female icon.
        if (item.sex == 0)
            holder?.sexImage?.setImageResource(R.drawable.icon_sex_man)
        else
            holder?.sexImage?.setImageResource(R.drawable.icon_sex_girl)

        holder?.nameText?.text = item.nick_name
        holder?.createdText?.text = item.enqueue_time
        // Two fixed decimals, so 7 becomes "7.00 km".
        holder?.mileText?.text = "${df.format(item.total_mileage)} km"
        Glide.with(context).load(item.avatar).into(holder?.avatarImage)
        // The listener is created per bind and captures this item, so a tap always acts on the
        // member currently shown in the row.
        holder?.itemView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The flag is flipped before the callback runs, so the callback already sees the
                // new value; for example, false becomes true on the first tap. The icon here is
                // not redrawn, which is why the callback receives selectImage to update.
                item.select = !item.select
                // holder is non-null here, because the listener was only attached through holder?.
                itemClick(holder!!.selectImage, item)
            }
        })

    }

    /**
     * Replaces all rows with the given members. The Manager objects are shared with the caller,
     * not copied.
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
     * Holds the child views of one selectable row. The click logic lives in bindMemberHolder.
     */
    inner class MemberSelectViewHolder(view: View,
                                       private val itemClick: (ImageView, Manager) -> Unit)
        : RecyclerView.ViewHolder(view) {
        val nameText = view.findViewById<TextView>(R.id.item_remove_members_name)
        val avatarImage = view.findViewById<ImageView>(R.id.item_remove_members_avatar)
        val createdText = view.findViewById<TextView>(R.id.item_remove_members_created)
        val mileText = view.findViewById<TextView>(R.id.item_remove_members_mile)
        val selectImage = view.findViewById<ImageView>(R.id.remove_select_img)
        val sexImage = view.findViewById<ImageView>(R.id.item_remove_members_sex)

    }

    /**
     * Returns the callback passed to the constructor.
     */
    fun getItemClick(): (ImageView, Manager) -> Unit {
        return itemClick
    }

}
