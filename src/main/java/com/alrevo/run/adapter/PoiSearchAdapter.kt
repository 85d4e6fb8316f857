/*
 * Lists PoiItem search results, each row showing a title and an address line assembled from the
 * item's region fields. setItems and clear replace the internal list and redraw all rows. When
 * type is non-zero the adapter also keeps one check mark: binding position 0 marks that row and
 * records its holder in selectedHolder, and a tap moves the mark from that holder to the tapped
 * one after itemClick runs.
 */
package com.alrevo.run.adapter

import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.services.core.PoiItem
import com.alrevo.run.R

class PoiSearchAdapter(val itemClick: (PoiItem) -> Unit, private val type: Int = 0) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<PoiItem>()
    /**
     * Holder currently showing the check mark; set when position 0 is bound and moved by taps.
     */
    private var selectedHolder: PoiViewHolder? = null
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindPoi(holder as PoiViewHolder?, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder
            = createPoiViewHolder(parent, viewType)

    fun bindPoi(holder: PoiViewHolder?, position: Int) {
        val item = items[position]

        holder!!.titleView.text = item.title
        val builder = StringBuilder()
        // Avoids repeating a name when city equals province. Example: province P, city P, district
        // D, snippet S gives PDS; province P, city C, district C, snippet S gives PCS.
        if (item.cityName.isNotEmpty() && item.cityName == item.provinceName) {
            builder.append(item.provinceName)
        } else {
            builder.append(item.provinceName + item.cityName)
        }
        if (item.adName.isNotEmpty() && item.adName != item.cityName) {
            builder.append(item.adName)
        }
        if (item.snippet.isNotEmpty() && item.snippet != item.adName) {
            builder.append(item.snippet)
        }

        holder.descView.text = builder.toString()

        holder.itemView.setOnClickListener {
            itemClick(item)
            // In selection mode the tapped item takes over the check mark
            if (type != 0){
                // Expects selectedHolder to have been set by an earlier binding of position 0.
                selectedHolder!!.icon.visibility = View.INVISIBLE
                holder.icon.visibility = View.VISIBLE
                selectedHolder = holder
            }
        }

        if (type!= 0 ){
            // Each rebind of position 0 moves the mark back to the first row, for example after
            // setItems.
            if (position == 0){
                selectedHolder = holder
                holder.icon.visibility = View.VISIBLE
            }else{
                holder.icon.visibility = View.INVISIBLE
            }
        }
    }

    fun createPoiViewHolder(parent: ViewGroup?, viewType: Int): PoiViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_point, parent, false)
        return PoiViewHolder(view, itemClick)
    }

    override fun getItemCount(): Int {
        Log.d("ada","size = "+items.size)
        return items.size
    }

    class PoiViewHolder(itemView: View, private val itemClick: (PoiItem) -> Unit) : RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById(R.id.location_checked_iv) as ImageView
        val titleView = itemView.findViewById(R.id.txt_point_title) as TextView
        val descView = itemView.findViewById(R.id.txt_point_desc) as TextView
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the passed list do not
     * appear until setItems is called again.
     */
    fun setItems(items: List<PoiItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun clear() {
        this.items.clear()
        notifyDataSetChanged()
    }
}
