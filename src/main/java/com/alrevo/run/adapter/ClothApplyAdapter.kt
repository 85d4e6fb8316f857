/*
 * Renders clothing-application records as list rows showing month, year, a coloured status, the
 * total count and a per-size breakdown. addItems appends records and clearItems drops them, and
 * each call refreshes every row. formatCount wraps each count in a coloured font tag, and the text
 * is then rendered through Html.fromHtml. A tap on a row goes to the listener given to
 * setItemClickListener, if one has been set.
 */
package com.alrevo.run.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.model.ClothApplyBean

class ClothApplyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<ClothApplyBean>()
    private var itemClickListener: OnItemClickListener<ClothApplyBean>? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        bindViewHolder(holder as ClothApplyHolder, i)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun bindViewHolder(holder: ClothApplyHolder, position: Int) {
        val item = items[position]
        holder.monthTv.text = item.month
        holder.yearTv.text = item.year
        // apply_state values 0, 1 and 2 each choose a label and a text colour for the status view.
        if (item.apply_state == 0) {
            holder.statusTv.text = "申领中"
            holder.statusTv.setTextColor(Color.parseColor("#7EC903"))
        } else if (item.apply_state == 1) {
            holder.statusTv.setTextColor(Color.parseColor("#C0C0C0"))
            holder.statusTv.text = "已申领"
        } else if (item.apply_state == 2) {
            holder.statusTv.setTextColor(Color.parseColor("#FF6300"))
            holder.statusTv.text = "待申领"
        }
        // For example, apply_counts 5 renders as 总件数5件, with the 5 in the highlight colour.
        holder.totalTv.text = Html.fromHtml("总件数" + formatCount(item.apply_counts) + "件")
        var sizeStr = ""
        // Builds one string covering all uniforms, so sizes M×2 and L×3 give "M 2件 L 3件 " before
        // markup, with each count coloured.
        for (uniform in item.uniforms) {
            sizeStr += uniform.size + " " + formatCount(uniform.couts) + "件 "
        }
        holder.sizeTv.text = Html.fromHtml(sizeStr)
        // The listener captures the item and position from this bind and is replaced on the next
        // bind of the same holder.
        holder.itemView.setOnClickListener {
            itemClickListener?.onItemClick(position, item, holder.itemView)
        }

    }

    fun createHolder(parent: ViewGroup, viewType: Int): ClothApplyHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_cloth_apply_list_item, null, false)
        return ClothApplyHolder(view)
    }


    override fun getItemCount(): Int {
        return items.size
    }

    fun addItems(list: List<ClothApplyBean>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    class ClothApplyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var monthTv: TextView
        lateinit var yearTv: TextView
        lateinit var totalTv: TextView
        lateinit var sizeTv: TextView
        lateinit var statusTv: TextView

        init {
            bindViews(itemView)
        }

        fun bindViews(view: View) {
            monthTv = view.findViewById(R.id.tv_month)
            yearTv = view.findViewById(R.id.tv_year)
            totalTv = view.findViewById(R.id.tv_total_cloths)
            sizeTv = view.findViewById(R.id.tv_size_num)
            statusTv = view.findViewById(R.id.tv_status)
        }
    }

    fun setItemClickListener (onItemClickListener: OnItemClickListener<ClothApplyBean>){
        this.itemClickListener = onItemClickListener
    }

    /**
     * Returns an HTML font tag, and the count only shows coloured when the text passes through
     * Html.fromHtml.
     */
    private fun formatCount(count:Int) = "<font color='#FF6300'>$count</font>"

    /**
     * Returns the adapter's own list, not a copy, so later addItems or clearItems calls show
     * through it.
     */
    fun getItems(): List<ClothApplyBean> = items
}
