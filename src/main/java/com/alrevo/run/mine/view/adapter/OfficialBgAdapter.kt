/*
 * Shows background images given as URL strings in a RecyclerView and reports which one was tapped.
 * The list is supplied at construction. Each bind loads the URL into the row's image with Glide
 * and sets a click listener that passes that same URL to itemClick.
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

/**
 * items is the caller's own list object, not a copy, so changes the caller makes to it reach the
 * rows only after the adapter is notified.
 */
class OfficialBgAdapter(private val context: Context,
                        private val items: ArrayList<String>,
                        val itemClick: ((String) -> Unit)):RecyclerView.Adapter<OfficialBgAdapter.OfficialBgViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfficialBgViewHolder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.item_official_bg, parent, false)
        return OfficialBgViewHolder(inflate, itemClick)
    }

    override fun onBindViewHolder(holder: OfficialBgViewHolder, position: Int) {
        with(holder) {
            val bgUrl = items[position]
            Glide.with(context).load(bgUrl).into(image)
            // Replaces the listener on each bind so the URL passed matches the item now shown.
            itemView.setOnClickListener { this@OfficialBgAdapter.itemClick.invoke(bgUrl) }
        }
    }

    inner class OfficialBgViewHolder(itemView: View, private val itemClick: (String) -> Unit):RecyclerView.ViewHolder(itemView){
        val image: ImageView = itemView.findViewById(R.id.iv)
    }
}
