/*
 * Shows cover entries, each with a thumbnail and a title. A tap on a row reports its position and
 * bean to an optional `OnItemClickListener`. Covers can only be appended, through `addCovers`,
 * which refreshes the whole list. Each row's holder resolves its two views once, and `bindCover`
 * fills them from the bean at that position.
 */
package com.alrevo.run.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.model.CoverPersonBean

class CoverPersonAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var covers=arrayListOf<CoverPersonBean>()
    private var itemClickListener: OnItemClickListener<CoverPersonBean>?=null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return inflateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The cast holds because `inflateViewHolder` is the only source of holders.
        bindCover(holder as CoverPersonViewHolder, position)
    }

    fun inflateViewHolder(parent: ViewGroup, viewType: Int): CoverPersonAdapter.CoverPersonViewHolder {
        // Inflating against the parent with attachToRoot false keeps the item's layout params, and
        // RecyclerView attaches the view itself.
        var view = LayoutInflater.from(parent.context).inflate(R.layout.item_cover_index, parent, false)
        return CoverPersonViewHolder(view)
    }

    fun bindCover(holder: CoverPersonViewHolder, position: Int) {
        var cover=covers.get(position)
        // Glide decodes the thumbnail as a bitmap and shows `icon_ranks_head` both while loading
        // and on failure.
        Glide.with(BaseApplication.getAppContext())
                .load(cover.thumbnail)
                .asBitmap()
                .placeholder(R.drawable.icon_ranks_head)
                .error(R.drawable.icon_ranks_head)
                .into(holder.headIv)
        holder.nameTv.text=cover.title
        // The position and cover are captured at bind time, and the listener is replaced on each
        // rebind.
        holder.itemView.setOnClickListener({
            itemClickListener?.onItemClick(position,cover,holder.itemView)
        })
    }

    override fun getItemCount(): Int {
        return covers.size
    }

    /**
     * Appends and keeps duplicates; there is no way to remove covers.
     */
    fun addCovers(list: List<CoverPersonBean>){
        covers.addAll(list)
        notifyDataSetChanged()
    }

    fun setItemClickListener(onItemClickListener: OnItemClickListener<CoverPersonBean>) {
        itemClickListener=onItemClickListener
    }

    class CoverPersonViewHolder: RecyclerView.ViewHolder{

        lateinit var headIv:ImageView
        lateinit var nameTv:TextView

        constructor(itemView: View) : super(itemView) {
            // The target types of `findViewById` are inferred from the field types, so no casts
            // are needed.
            headIv=itemView.findViewById(R.id.iv_header)
            nameTv=itemView.findViewById(R.id.item_cover_name)
        }


    }
}
