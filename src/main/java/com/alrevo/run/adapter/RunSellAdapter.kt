/*
 * Shows mall entries as cover images in a scrolling list, with extra spacing that depends on each
 * row's position. setDataList replaces the whole list and redraws it. Tapping a row's container
 * calls the optional lambda given to the constructor with the tapped view and that row's entry.
 * The first row shows a top space in place of a divider, and the last row shows a footer, so a
 * one-item list gets both.
 */
package com.alrevo.run.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.model.RunHome

class RunSellAdapter(private val mContext: Context, private val onContainerClick: ((View, RunHome.RunMalls) -> Unit)?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The adapter's own list; setDataList refills it, so later changes to the caller's list don't
     * show until it is called again.
     */
    private val dataList = ArrayList<RunHome.RunMalls>()

    fun setDataList(dataList: ArrayList<RunHome.RunMalls>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as RunSellViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    fun createItemViewHolder(parent: ViewGroup, position: Int): RunSellViewHolder {
        // Passing the parent with attachToRoot false lets the row take its layout params from the
        // list while RecyclerView does the attaching.
        return RunSellViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_run_sell, parent, false))
    }

    fun bindViewHolder(viewHolder: RunSellViewHolder, position: Int) {
        val item = dataList[position]
        Glide.with(mContext)
                .load(item.image)
                .placeholder(R.drawable.bg_main_header)
                .into(viewHolder.cover)
        // When onContainerClick is null, a tap does nothing.
        viewHolder.container.setOnClickListener { view: View ->
            onContainerClick?.invoke(view, item)
        }
        if (position == 0) {
            viewHolder.space.visibility = View.VISIBLE
            viewHolder.divider.visibility = View.GONE
        } else {
            viewHolder.space.visibility = View.GONE
            viewHolder.divider.visibility = View.VISIBLE

        }
        // itemCount is dataList.size, so with 3 items only position 2 gets the footer, and with 1
        // item position 0 gets both the space and the footer.
        if (position == itemCount - 1) {
            viewHolder.footer.visibility = View.VISIBLE
        } else {
            viewHolder.footer.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class RunSellViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder; a missing id throws at construction.
         */
        val container = itemView.findViewById<View>(R.id.item_run_sell_container) as LinearLayout
        val cover = itemView.findViewById<View>(R.id.item_run_sell_cover) as ImageView
        val space = itemView.findViewById<View>(R.id.item_run_sell_space) as View
        val divider = itemView.findViewById<View>(R.id.item_run_sell_divider) as View
        val footer = itemView.findViewById<View>(R.id.item_run_sell_footer) as View
    }
}
