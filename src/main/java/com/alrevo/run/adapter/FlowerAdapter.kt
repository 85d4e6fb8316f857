/*
 * Shows a list of entries with an avatar, nickname, description and time, and has no click
 * handling. addItems appends to the backing list and clearItems empties it, and both redraw the
 * whole list. Each holder looks up its views once in init, and bindItem then fills them from the
 * item at the row's position.
 */
package com.alrevo.run.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.model.CoverFlowerBean
import com.alrevo.run.widget.CircleImageView

class FlowerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<CoverFlowerBean>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindItem(holder as FlowerViewHolder?, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    fun bindItem(holder: FlowerViewHolder?, position: Int) {
        val item = items[position]
        // dontAnimate sets the loaded image without a transition. The same system head image is
        // shown while loading and after a failed load.
        Glide.with(BaseApplication.getAppContext()).load(item.avatar).dontAnimate().placeholder(R.drawable.system_head).error(R.drawable.system_head).into(holder!!.coverIcon)
        // toString turns each field into text whatever its type; the time is shown as stored, with
        // no formatting.
        holder.nickNameText.text = item.nick_name.toString()
        holder.descText.text = item.dsc.toString()
        holder.timeText.text = item.time.toString()
    }

    fun createItemViewHolder(parent: ViewGroup?, viewType: Int): FlowerViewHolder {
        val inflater = LayoutInflater.from(parent?.context)
        val rootView = inflater.inflate(R.layout.item_flower, parent, false)
        return FlowerViewHolder(rootView)

    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun addItems(list: List<CoverFlowerBean>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    class FlowerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var coverIcon: CircleImageView
        lateinit var nickNameText: TextView
        lateinit var descText: TextView
        lateinit var timeText: TextView
        lateinit var duringView: View

        init {

            // The generic findViewById takes each target type from the field, so a view of another
            // type throws when the holder is created.
            coverIcon = itemView.findViewById(R.id.iv_flower_icon)
            nickNameText = itemView.findViewById(R.id.tv_nick_name)
            descText = itemView.findViewById(R.id.tv_flower_desc)
            timeText = itemView.findViewById(R.id.tv_flower_time)
            duringView = itemView.findViewById(R.id.v_during)
        }
    }

}
