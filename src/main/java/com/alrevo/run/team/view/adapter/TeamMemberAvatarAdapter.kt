/*
 * Shows a row of circular avatars followed by a count badge, all driven by one list of strings.
 * Every entry except the last is loaded by Glide as an image URL, cropped to a circle, with
 * system_head as the placeholder and error image. The last entry is shown as text in the count
 * view instead. Callers must therefore append the count text to the list they pass to
 * setAvatarUrls.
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
import com.alrevo.run.util.CircleCropTransformation

class TeamMemberAvatarAdapter(private val context: Context) :
        RecyclerView.Adapter<TeamMemberAvatarAdapter.AvatarViewHolder>() {

    private val avatarUrls = ArrayList<String>()

    /**
     * Copies the entries, so later changes to the caller's list do not show until the next call.
     */
    fun setAvatarUrls(urls: ArrayList<String>) {
        avatarUrls.clear()
        avatarUrls.addAll(urls)
        notifyDataSetChanged()
    }

    private fun createAvatarHolder(parent: ViewGroup, viewType: Int): AvatarViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_team_member_avatar, parent, false)
        return AvatarViewHolder(v)
    }

    private fun bindAvatarHolder(holder: AvatarViewHolder, itemIndex: Int) {
        val data = avatarUrls[itemIndex]
        // With 4 entries, indices 0 to 2 load images and index 3 shows its text. A single-entry
        // list shows only the count.
        if(itemIndex != itemCount - 1){
            // 头像
            holder.countView?.visibility = View.GONE
            Glide.with(context)
                    .load(data)
                    .transform(CircleCropTransformation(context))
                    .placeholder(R.drawable.system_head)
                    .error(R.drawable.system_head)
                    .into(holder.avatarView)
        }else{
            // 用户总数
            holder.countView?.setBackgroundResource(R.drawable.bg_team_avatar)
            holder.countView?.visibility = View.VISIBLE
            holder.countView?.text = data
        }
    }

    override fun getItemCount(): Int {
        return avatarUrls.size
    }

    override fun onBindViewHolder(holder: AvatarViewHolder, position: Int) {
        bindAvatarHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarViewHolder {
        return createAvatarHolder(parent, viewType)
    }

    /**
     * Both views are nullable, so the ?. calls skip any view the layout lacks.
     */
    class AvatarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView: ImageView? = itemView.findViewById<ImageView>(R.id.item_team_member_avatar_img)
        val countView: TextView? = itemView.findViewById<TextView>(R.id.item_team_member_avatar_num)
    }
}
