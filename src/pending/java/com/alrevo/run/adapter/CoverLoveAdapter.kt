package com.alrevo.run.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.base.app.BaseApplication

/**
 * 勋章封面点赞的adapter
 */
class CoverLoveAdapter : RecyclerView.Adapter<CoverLoveAdapter.CoverLoveViewHolder>() {

    /**
     * Image URLs, one per row. addItems only appends, so repeated calls keep the earlier entries.
     */
    private val items = ArrayList<String>()

    override fun onBindViewHolder(holder: CoverLoveViewHolder, position: Int) {
        val items = items[position]

        // The request is tied to the current activity, not the parent's context. The head
        // placeholder shows while loading and again if the load fails.
        Glide.with(BaseApplication.getCurrentActivity()).load(items).asBitmap()
                .placeholder(R.drawable.system_head).error(R.drawable.system_head)
                .into(holder.headImage)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoverLoveViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_cover_love, parent, false)
        return CoverLoveViewHolder(inflate)
    }


    override fun getItemCount(): Int {
        return items.size
    }

    class CoverLoveViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val headImage: ImageView = itemView.findViewById(R.id.iv_header)
    }


    fun addItems(list: List<String>) {
        items.addAll(list)
        notifyDataSetChanged()
    }
}
