/*
 * Shows a team's members in a RecyclerView, one row per Member with nickname, gender icon,
 * enqueue_time, mileage, role badge and avatar. Each row is inflated from item_team_members, and
 * MemberViewHolder looks up its views once so that binding only sets values. The rows come from a
 * private list: setMembers replaces it and appendMembers adds to it, and both redraw every row.
 * Clicking a row passes its Member to the itemClick callback given to the constructor.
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
import com.alrevo.run.model.Member
import java.text.DecimalFormat

class MemberAdapter(
    private val context: Context,
    val itemClick: (Member) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val members = ArrayList<Member>();

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return MemberViewHolder(LayoutInflater.from(context).inflate(R.layout.item_team_members, parent, false), itemClick)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The "0.00" pattern always prints two decimals, so 3.5 shows as "3.50 km" and 0 shows as
        // "0.00 km".
        val df = DecimalFormat("0.00");//格式化小数
        val member = members[position]
        val memberHolder = holder as MemberViewHolder?
        memberHolder?.nameView?.text = member.nick_name
        // Only sex 0 gets man_icon to the left of the name. Every other value, including
        // unexpected ones, gets lady_icon.
        when (member.sex) {
            0 -> {
                memberHolder?.nameView?.setCompoundDrawablesWithIntrinsicBounds(context.resources.getDrawable(R.drawable.man_icon), null, null, null)
            }
            else -> {
                memberHolder?.nameView?.setCompoundDrawablesWithIntrinsicBounds(context.resources.getDrawable(R.drawable.lady_icon), null, null, null)
            }
        }
        memberHolder?.timeView?.text = member.enqueue_time
        memberHolder?.mileageView?.text = df.format(member.total_mileage) + " km"
        // Rows are recycled, so the else branch has to hide the badge. Without it, a plain member
        // could keep a badge left over from an earlier row. INVISIBLE keeps the badge's layout
        // space, so the row keeps the same shape.
        when(member.role){//1为队长，5为管理员，其他为普通队员  role
            1->{
                memberHolder?.roleView?.visibility = View.VISIBLE
                memberHolder?.roleView?.setImageResource(R.drawable.duizhang_role_icon)
            }
            5->{
                memberHolder?.roleView?.visibility = View.VISIBLE
                memberHolder?.roleView?.setImageResource(R.drawable.guanliyuan_role_icon)
            }
            else->{
                memberHolder?.roleView?.visibility = View.INVISIBLE
            }
        }

        // 使用Glide加载头像
        Glide.with(context)
            .load(member.avatar)
            .into(memberHolder?.avatarView)
        // The listener is set again on every bind, so a recycled row reports the member it now
        // shows.
        memberHolder?.itemView?.setOnClickListener {
            itemClick(member)
        }
    }

    override fun getItemCount(): Int {
        return members.size
    }

    /**
     * Clears the list before copying, so no earlier rows stay behind.
     */
    fun setMembers(data: List<Member>) {
        members.clear()
        members.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Adds to the end without any check. A page that is passed in twice will show up twice.
     */
    fun appendMembers(data: List<Member>) {
        members.addAll(data)
        notifyDataSetChanged()
    }

    inner class MemberViewHolder(view: View, private val itemClick: (Member) -> Unit) :
        RecyclerView.ViewHolder(view) {
        val nameView: TextView? = view.findViewById(R.id.item_team_members_name)
        val avatarView: ImageView? = view.findViewById(R.id.item_team_members_photo)
        val timeView: TextView? = view.findViewById(R.id.item_team_members_time)
        val roleView: ImageView? = view.findViewById(R.id.item_team_members_mark)
        val mileageView: TextView? = view.findViewById(R.id.item_team_members_mileage)
    }


}
