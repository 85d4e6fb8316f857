/*
 * Shows a list of people with an avatar, nickname, sex icon beside the name, team name and follow
 * button, and hides the divider under the last row. Each holder looks up its views once, then
 * bindItem fills them from the item at the row's position. Tapping the follow button hands the
 * wanted new state to the dispatcher set by setFollowListener. The item's flag is flipped and the
 * row rebound only when its callback reports success. setFollowListener must be called before any
 * follow button is tapped, or reading the uninitialized dispatcher throws.
 */
package com.alrevo.run.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.callback.ResultCallback
import com.alrevo.run.callback.ResultDispatcher
import com.alrevo.run.model.FansBean
import com.alrevo.run.util.CircleCropTransformation

class FansAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<FansBean>()
    private lateinit var followListener: ResultDispatcher
    private var itemClickListener: OnItemClickListener<FansBean>? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindItem(holder as FansViewHolder?, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    fun bindItem(holder: FansViewHolder?, position: Int) {
        val item = items[position]
        Glide.with(BaseApplication.getAppContext())
                .load(item.avatar)
                .transform(CircleCropTransformation(BaseApplication.getAppContext()!!))
                .placeholder(R.drawable.system_head)
                .error(R.drawable.system_head)
                .into(holder!!.headIcon)
        // A sex value of 0 gets the man icon; any other value gets the girl icon.
        if (item.sex == 0) {
            val drawable = BaseApplication.getAppContext()!!.resources.getDrawable(R.drawable.icon_sex_man)
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set first
            // or the icon has no size.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            holder.teamName.setCompoundDrawables(null, null, drawable, null)
        } else {
            val drawable = BaseApplication.getAppContext()!!.resources.getDrawable(R.drawable.icon_sex_girl)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            holder.teamName.setCompoundDrawables(null, null, drawable, null)
        }

        // Only the last row hides its divider; INVISIBLE keeps the space, so that row stays as
        // tall as the others.
        if (position == items.size - 1) {
            holder.duringView.visibility = View.INVISIBLE
        } else {
            holder.duringView.visibility = View.VISIBLE
        }

        val paint = holder.teamName.paint
        // Changes the name's own paint, so every bound name is drawn bold.
        paint.isFakeBoldText = true

        holder.teamName.text = item.nick_name
        holder.teamDesc.text = item.team_name
        if (item.is_attent) {
            holder.followCheck.setImageResource(R.drawable.button_follow_success)
        } else {
            holder.followCheck.setImageResource(R.drawable.button_follow)
        }
        holder.followCheck.setOnClickListener {
            // Sends the opposite of the current flag with attent_id, so a followed person (true)
            // is sent false. On failure the flag and icon stay as they were.
            followListener.dispatchResult(item.is_attent.not(), item.attent_id, object : ResultCallback {
                override fun onResult(success: Boolean) {
                    if (success) {
                        item.is_attent = item.is_attent.not()
                        // Rebinding this row redraws the follow icon from the flipped flag.
                        notifyItemChanged(position)
                    }
                }
            })
        }
        holder.itemView.setOnClickListener {
            // The listener is read at tap time; with none set the tap does nothing.
            itemClickListener?.onItemClick(position, item, holder.itemView)
        }
    }

    fun createItemViewHolder(parent: ViewGroup?, viewType: Int): FansViewHolder {
        val inflater = LayoutInflater.from(parent!!.context)
        val rootView = inflater.inflate(R.layout.layout_fans_person_item, null, false)
        return FansViewHolder(rootView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun addItems(list: List<FansBean>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setFollowListener(onFollowListener: ResultDispatcher) {
        this.followListener = onFollowListener
    }

    fun setItemClickListener(onItemClickListener: OnItemClickListener<FansBean>) {
        this.itemClickListener = onItemClickListener
    }

    class FansViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

        lateinit var headIcon: ImageView
        lateinit var sexIcon: ImageView
        lateinit var joinTeamIcon: ImageView
        lateinit var teamName: TextView
        lateinit var teamDesc: TextView
        lateinit var followCheck: ImageView
        lateinit var duringView: View

        init {
            bindViews(itemView)

        }

        fun bindViews(view: View?) {
            headIcon = view!!.findViewById<View>(R.id.iv_person_icon) as ImageView
            sexIcon = view.findViewById<View>(R.id.iv_person_sex) as ImageView
            joinTeamIcon = view.findViewById<View>(R.id.iv_join_team) as ImageView
            teamName = view.findViewById<View>(R.id.tv_person_name) as TextView
            teamDesc = view.findViewById<View>(R.id.tv_person_desc) as TextView
            followCheck = view.findViewById<View>(R.id.cb_follow_flag) as ImageView
            duringView = view.findViewById(R.id.v_during)
        }
    }

}
