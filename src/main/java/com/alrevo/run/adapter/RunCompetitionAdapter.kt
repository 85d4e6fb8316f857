/*
 * Shows competitions as image cards in a RecyclerView. setItems copies the caller's list into the
 * adapter's own list and redraws everything. onCreateViewHolder inflates the item_run_recommend
 * card layout. onBindViewHolder loads the competition's image into the card and wires the card tap
 * to the optional callback; when that callback is null, taps do nothing.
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

class RunCompetitionAdapter(private val mContext: Context, private val onContainerClick: ((View, RunHome.RunCompetation) -> Unit)?) : RecyclerView.Adapter<RunCompetitionAdapter.RunCompetitionViewHolder>() {
    /**
     * The adapter owns this list, so later changes to the caller's list are not shown until
     * setItems is called again.
     */
    private val competitions = ArrayList<RunHome.RunCompetation>()

    override fun onBindViewHolder(holder: RunCompetitionViewHolder, position: Int) {
        val comp = competitions[position]

        // Glide shows the placeholder until the image arrives, so a reused card does not keep
        // showing the previous competition's picture while loading.
        Glide.with(mContext).load(comp.image)
                .placeholder(R.drawable.bg_main_header)
                .into(holder.cover)

        // The lambda captures this row's item, so the callback gets the bound competition and the
        // clicked view.
        holder.container.setOnClickListener { onContainerClick?.invoke(it, comp) }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RunCompetitionAdapter.RunCompetitionViewHolder {

        val view = LayoutInflater.from(mContext).inflate(R.layout.item_run_recommend, parent, false)
        return RunCompetitionViewHolder(view)
    }

    /**
     * Clears the list before adding, so this always replaces and never appends; an empty list
     * leaves zero cards.
     */
    fun setItems(dataList: ArrayList<RunHome.RunCompetation>) {
        competitions.clear()
        competitions.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return competitions.size
    }

    class RunCompetitionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: LinearLayout = itemView.findViewById(R.id.item_run_recommend_container)
        val cover: ImageView = itemView.findViewById(R.id.item_run_recommend_cover)

    }

}
