/*
 * Shows a list of image sources, loading each into its row with Glide and showing an add button on
 * every row but the last. setItems replaces the whole list and redraws.
 */
package com.alrevo.run.mine.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.alrevo.run.R

class MaterialsAdapter(private val context: Context) :
    RecyclerView.Adapter<MaterialsAdapter.MaterialViewHolder>() {
    private val items = ArrayList<String>()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MaterialViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_event_details_materials, parent, false)

        return MaterialViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Copies the given items, so later changes to the caller's list are not seen.
     */
    fun setItems(list: ArrayList<String>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MaterialViewHolder, position: Int) {
        // Both branches set visibility because holders are reused. With 3 items, rows 0 and 1 show
        // the button and row 2 hides it.
        if (position == items.size - 1) {
            holder.addButton.visibility = View.GONE
        } else {
            holder.addButton.visibility = View.VISIBLE

        }
        Glide.with(context).load(items.get(position))
            .into(holder.image)
    }
    inner class MaterialViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val addButton = itemView.findViewById<ImageView>(R.id.item_event_details_materials_add)
        val image = itemView.findViewById<ImageView>(R.id.item_event_details_materials_img)
    }
}
