/*
 * Lists RunPre items as image cards, using the same item_run_recommend layout as the competition
 * adapter. setItems swaps in a copy of the data and redraws, and onBindViewHolder loads each
 * item's image and forwards card taps to the optional callback with the tapped view and item.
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
import com.alrevo.run.model.RunPre

class RunPreAdapter(private val mContext: Context, private val onContainerClick: ((View, RunPre) -> Unit)?) : RecyclerView.Adapter<RunPreAdapter.RunPreViewHolder>() {
    /**
     * Reads items when RecyclerView calls it, which is after construction, so declaring items
     * below is fine.
     */
    override fun getItemCount(): Int = items.size
    private val items = ArrayList<RunPre>()

    override fun onBindViewHolder(holder: RunPreViewHolder, position: Int) {
        val runPre: RunPre = items[position]

        Glide.with(mContext).load(runPre.image)
                .placeholder(R.drawable.bg_main_header)
                .into(holder.cover)

        // A null callback makes the tap a no-op; otherwise it gets this row's RunPre.
        holder.container.setOnClickListener { onContainerClick?.invoke(it, runPre) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RunPreViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_run_recommend, parent, false)
        return RunPreViewHolder(view)
    }

    /**
     * Replaces rather than appends; the adapter keeps its own copy of dataList.
     */
    fun setItems(dataList: ArrayList<RunPre>) {
        items.clear()
        items.addAll(dataList)
        notifyDataSetChanged()
    }

    class RunPreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: LinearLayout = itemView.findViewById(R.id.item_run_recommend_container)
        val cover: ImageView = itemView.findViewById(R.id.item_run_recommend_cover)
    }


}
