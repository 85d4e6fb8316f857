/*
 * Shows nearby users in a RecyclerView, each row with avatar, sex icon, follow count and distance.
 * addItems appends to the backing list and clearItems empties it, and both redraw every row.
 * onCreateViewHolder inflates a row, and FamousViewHolder looks up its four views once.
 * onBindViewHolder passes each position to bindItem, which reads that position from items. A click
 * on a row goes to the listener set through setOnItemClickListener, if one is set.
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
import com.alrevo.run.model.NearByUserBean

class NearbyFamousAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list for getItemCount and bindItem; it changes only through addItems and clearItems.
     */
    private val items = ArrayList<NearByUserBean>()

    private var clickListener: OnItemClickListener<NearByUserBean>? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast holds because createItemHolder is the only place holders are made, and it
        // always returns a FamousViewHolder.
        bindItem(holder as FamousViewHolder?, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder = createItemHolder(parent, viewType)

    fun bindItem(holder: FamousViewHolder?, position: Int) {
        val data = items[position]
        val l = Glide.with(BaseApplication.getCurrentActivity())
                .load(data.avatar)
                .placeholder(R.drawable.icon_loading)
                .error(R.drawable.user_head)
        l.into(holder!!.headIv)
        // Only sex 0 gets the male icon; every other value, including unknown ones, falls to the
        // female icon.
        if (data.sex == 0) {//男
            holder.sexIv.setImageResource(R.drawable.icon_sex_man)
        } else {
            holder.sexIv.setImageResource(R.drawable.icon_sex_girl)
        }
        holder.focusTv.setText("${data.attentionStr}关注")
        // Both texts are the bean's preformatted strings with a suffix appended, so a distanceStr
        // of "1.2" shows as "1.2km".
        holder.distanceTv.setText("${data.distanceStr}km")

        // The listener is read when the click happens, so one set after binding still receives
        // clicks; the position is the one captured at bind time.
        holder.itemView.setOnClickListener {
            clickListener?.onItemClick(position, data, holder.itemView)
        }
    }

    fun createItemHolder(parent: ViewGroup?, viewType: Int): FamousViewHolder{
        // Inflating with a null parent means the layout params declared on the XML root are not
        // applied to the row.
        val itemView = LayoutInflater.from(parent!!.context).inflate(R.layout.layout_nearby_index_famous_item, null, false)
        return FamousViewHolder(itemView)
    }

    override fun getItemCount() = items.size

    fun addItems(list: List<NearByUserBean>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener<NearByUserBean>) {
        this.clickListener = onItemClickListener
    }

    class FamousViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        lateinit var headIv: ImageView
        lateinit var sexIv: ImageView
        lateinit var focusTv: TextView
        lateinit var distanceTv: TextView
        init {
            bindViews(itemView)
        }

        fun bindViews(view: View?) {
            headIv = view!!.findViewById(R.id.iv_head) as ImageView
            sexIv = view.findViewById(R.id.iv_sex) as ImageView
            focusTv = view.findViewById(R.id.tv_focus_count) as TextView
            distanceTv = view.findViewById(R.id.tv_distance) as TextView
        }
    }
}
