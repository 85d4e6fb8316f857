/*
 * Lists CoverPraiseBean users as rows with a circle-cropped avatar and nick name. The sex icon and
 * description views that the row layout also holds are hidden. A divider view is shown under every
 * row except the last. Rows come from addItems, which adds to the list, and clear, which empties
 * it, and both redraw all rows. A tapped row passes its position, bean and view to the listener
 * from setListener when one is set.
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
import com.alrevo.run.model.CoverPraiseBean
import com.alrevo.run.util.CircleCropTransformation

class FollowPersonAdapter : RecyclerView.Adapter<FollowPersonAdapter.FollowPersonViewHolder>() {
    private val items = ArrayList<CoverPraiseBean>()
    private var listener: OnItemClickListener<CoverPraiseBean>? = null

    override fun onBindViewHolder(holder: FollowPersonViewHolder?, position: Int) {
        // the last item has no divider
        if (position == items.size - 1) {
            // INVISIBLE rather than GONE keeps the divider's space in the last row.
            holder!!.durationView.visibility = View.INVISIBLE
        } else {
            // This is set explicitly because a recycled holder may still be INVISIBLE from when it
            // was the last row, for example before addItems made the list longer.
            holder!!.durationView.visibility = View.VISIBLE
        }
        val item = items[position]

        // The current activity is force-unwrapped for the crop transformation, so binding throws
        // if there is no current activity.
        Glide.with(BaseApplication.getCurrentActivity()).load(item.avatar)
                .transform(CircleCropTransformation(BaseApplication.getCurrentActivity()!!))
                .placeholder(R.drawable.system_head).error(R.drawable.system_head)
                .into(holder.headIcon)

        // These are hidden on every bind, so no recycled row ever shows them.
        holder.sexIcon.visibility = View.GONE
        holder.teamNameText.text = item.nick_name
        holder.teamDescText.visibility = View.GONE

        holder.itemView.setOnClickListener {
            if (listener != null) {
                listener!!.onItemClick(position, item, holder.itemView)

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): FollowPersonViewHolder {
        // Inflated with a null parent, so the root's layout_ attributes from the XML are dropped
        // and the RecyclerView supplies default layout params when it adds the row.
        val inflate = LayoutInflater.from(parent!!.context).inflate(R.layout.layout_follow_person_item, null, false)
        return FollowPersonViewHolder(inflate)
    }

    class FollowPersonViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        lateinit var headIcon: ImageView
        lateinit var sexIcon: ImageView
        lateinit var teamNameText: TextView
        lateinit var teamDescText: TextView
        lateinit var durationView: View

        init {
            bindViews(itemView)
        }

        fun bindViews(view: View?) {
            headIcon = view!!.findViewById<ImageView>(R.id.iv_person_icon)
            sexIcon = view.findViewById<ImageView>(R.id.iv_person_sex)
            teamNameText = view.findViewById<TextView>(R.id.tv_person_name)
            teamDescText = view.findViewById<TextView>(R.id.tv_person_desc)
            durationView = view.findViewById<View>(R.id.v_during)
        }
    }


    override fun getItemCount(): Int {
        return items.size
    }

    fun addItems(list: MutableList<CoverPraiseBean>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setListener(listener: OnItemClickListener<CoverPraiseBean>) {
        this.listener = listener
    }
}
