/*
 * Shows a single-choice list of CoverOption rows with each option's desc text. The selected row
 * shows the check icon and darker text. The selection is an index held in the adapter, and a row
 * click stores the new index before passing the position and item to the listener set through
 * setListener. Items can only be added, one at a time or as a list, and each addition redraws
 * every row.
 */
package com.alrevo.run.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.model.CoverOption

class CoverOptionAdapter : RecyclerView.Adapter<CoverOptionAdapter.CoverOptionViewHolder>() {
    private val items = ArrayList<CoverOption>()
    private var listener: OnItemClickListener<CoverOption>? = null


    override fun onBindViewHolder(holder: CoverOptionViewHolder, position: Int) {
        val item = items[position]
        holder.descText.text = item.desc.toString()
        holder.itemView.setOnClickListener({
            // When no listener is set, a click neither changes the selection nor reports anything.
            if (listener != null){
                // The index is stored but the adapter is not refreshed here, so the check icon
                // moves only when something later redraws the rows.
                selectedPosition = position
                listener!!.onItemClick(position, item, holder.itemView)
            }
        })
        if (selectedPosition == position) {
            holder.selectIcon.visibility = View.VISIBLE
            holder.descText.setTextColor(Color.parseColor("#333333"))
        } else {
            holder.selectIcon.visibility = View.GONE
            holder.descText.setTextColor(Color.parseColor("#666666"))
        }
    }
    /**
     * It starts at 0, so the first row shows as selected until another index is set.
     */
    private var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoverOptionViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.layout_cover_option, parent, false)
        return CoverOptionViewHolder(inflate)
    }

    class CoverOptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var descText: TextView
        lateinit var selectIcon: ImageView

        init {
            descText = itemView.findViewById(R.id.tv_cover_desc)
            selectIcon = itemView.findViewById(R.id.iv_cover_select)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun addItem(item: CoverOption) {
        items.add(item)
        notifyDataSetChanged()
    }

    fun addItems(list: MutableList<CoverOption>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * This only stores the index, and the caller must refresh the adapter for the highlight to
     * change.
     */
    fun setSelectedPosition(position:Int){
        selectedPosition = position
    }

    fun setListener(listener: OnItemClickListener<CoverOption>) {
        this.listener = listener
    }
}
