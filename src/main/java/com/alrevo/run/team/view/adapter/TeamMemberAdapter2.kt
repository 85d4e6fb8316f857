/*
 * Shows a list of TeamActionMember records as rows inflated from item_team_event_members, filling
 * nickname, sign-up name, phone, avatar, role and a sex icon. setMembers replaces the list and
 * addMembers appends to it, and both call notifyDataSetChanged so the RecyclerView reads the new
 * contents. The isFromManager flag is fixed at construction. It decides whether the role icon and
 * message container can appear and whether rows get click listeners. Those listeners pass the
 * row's role views, the member and its position to the two optional callbacks.
 */
package com.alrevo.run.team.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.team.model.http.TeamActionMember

class TeamMemberAdapter2(
    private var context: Context,
    private val isFromManager: Boolean,
    private val onContainerClick: ((roleIconView: ImageView?, roleNameView: TextView?, member: TeamActionMember, position: Int) -> Unit)?,
    private val onRoleClick: ((roleIconView: ImageView?, roleNameView: TextView?, member: TeamActionMember, position: Int) -> Unit)?
) : RecyclerView.Adapter<TeamMemberAdapter2.MemberViewHolder>() {
    /**
     * Backing list. getMembers returns this same instance, so edits made through it reach the
     * adapter without any notify call.
     */
    private var members = ArrayList<TeamActionMember>()

    override fun getItemCount(): Int {
        return members.size
    }

    /**
     * Clears and refills the list rather than swapping the reference, so a list already obtained
     * from getMembers stays the live one.
     */
    fun setMembers(data: List<TeamActionMember>) {
        members.clear()
        members.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Appends at the end, but the full notifyDataSetChanged makes every visible row rebind, not
     * only the new ones.
     */
    fun addMembers(data: List<TeamActionMember>) {
        members.addAll(data)
        notifyDataSetChanged()
    }

    fun getMembers(): ArrayList<TeamActionMember> = members

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches item views itself.
     */
    private fun createMemberHolder(parent: ViewGroup?, viewType: Int): MemberViewHolder {
        val v = LayoutInflater.from(context)
            .inflate(R.layout.item_team_event_members, parent, false)

        return MemberViewHolder(v)
    }

    /**
     * The holder parameter is nullable in this override, so every view access goes through a ?.
     * call.
     */
    private fun bindMemberHolder(holder: MemberViewHolder?, itemIndex: Int) {
        val member = members[itemIndex]
        holder?.nickNameView?.text = member.nick_name
        holder?.signUpNameView?.text = member.signUp_name
        holder?.phoneView?.text = member.phone

        Glide.with(context)
            .load(member.avatar)
            .into(holder?.avatarView)

        // A non-empty role_name is shown as text; otherwise only managers see the role icon. For
        // example, an empty role_name with isFromManager true shows the icon, and with false hides
        // both views.
        if (!TextUtils.isEmpty(member.role_name)) {
            holder?.roleIconView?.visibility = View.GONE
            holder?.roleNameView?.visibility = View.VISIBLE
            holder?.roleNameView?.text = member.role_name
        } else if (isFromManager) {
            holder?.roleIconView?.visibility = View.VISIBLE
            holder?.roleNameView?.visibility = View.GONE
        } else {
            holder?.roleIconView?.visibility = View.GONE
            holder?.roleNameView?.visibility = View.GONE
        }

        if (isFromManager) {
            holder?.msgContainer?.visibility = View.VISIBLE
            // The lambda captures member and itemIndex at bind time, so the position it reports is
            // the one from the last bind of this row.
            holder?.containerView?.setOnClickListener {
                onContainerClick?.invoke(holder?.roleIconView, holder?.roleNameView, member, itemIndex)
            }
            holder?.roleContainer?.setOnClickListener {
                onRoleClick?.invoke(holder?.roleIconView, holder?.roleNameView, member, itemIndex)
            }
        } else {
            holder?.msgContainer?.visibility = View.GONE
        }
        // 性别
        if (member.sex == 0) {
            holder?.sexView?.setImageResource(R.drawable.icon_sex_man)
        } else {
            holder?.sexView?.setImageResource(R.drawable.icon_sex_girl)
        }

    }

    override fun onBindViewHolder(holder: MemberViewHolder?, position: Int) {
        bindMemberHolder(holder, position)
    }

    override fun onCreateViewHolder(group: ViewGroup?, viewType: Int): MemberViewHolder {
        return createMemberHolder(group, viewType)
    }

    /**
     * Each view is looked up once per holder. The fields are non-null types, so a layout missing
     * one of these ids makes construction throw.
     */
    inner class MemberViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nickNameView: TextView = view.findViewById(R.id.item_event_members_name)
        val signUpNameView: TextView = view.findViewById(R.id.item_team_event_members_real_name)
        val phoneView: TextView = view.findViewById(R.id.item_team_event_members_phone)
        val roleNameView: TextView = view.findViewById(R.id.item_event_members_role_txt)
        val roleIconView: ImageView = view.findViewById(R.id.item_event_members_role)
        val avatarView: ImageView = view.findViewById(R.id.item_event_members_avatar)
        val msgContainer: LinearLayout =
            view.findViewById(R.id.item_team_event_members_msg_container)
        val containerView: LinearLayout = view.findViewById(R.id.item_team_event_members_container)
        val roleContainer: RelativeLayout = view.findViewById(R.id.item_team_event_members_role)
        val sexView: ImageView = view.findViewById(R.id.item_event_members_sex)
    }
}
