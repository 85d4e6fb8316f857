/*
 * Lists string choices and reports the tapped one through the onSelect callback. updateItems swaps
 * both the array and the callback and then refreshes every row. Each row's click handler reads the
 * adapter's onSelect only when tapped, so after a swap, rows that are already bound also call the
 * new callback.
 */
package com.alrevo.run.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alrevo.run.R
import kotlinx.android.synthetic.main.item_sel_value.view.*

class SelectValueAdapter(private var items: Array<String>, var onSelect: ((String) -> Unit)) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as SelectValueViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    fun updateItems(newItems: Array<String>, newOnSelect: ((String) -> Unit)) {
        items = newItems
        onSelect = newOnSelect
        notifyDataSetChanged()
    }

    // A null holder is skipped without binding.
    fun bindItem(holder: SelectValueViewHolder?, position: Int) {
        holder?.apply {
            bindValue(items[position])
        }
    }

    fun inflateViewHolder(parent: ViewGroup?, viewType: Int): SelectValueAdapter.SelectValueViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_sel_value, parent, false)
        return SelectValueViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // The holder is inner so that its click handler can reach the adapter's current onSelect and
    // not a copy taken at bind time.
    inner class SelectValueViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindValue(msg: String) {
            itemView.txt_sel_value.apply {
                text = msg
            }
            itemView.setOnClickListener {
                // Passes the row's displayed string, not its position.
                onSelect.invoke(msg)
            }
        }
    }
}
