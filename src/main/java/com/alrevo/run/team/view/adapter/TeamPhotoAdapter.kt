/*
 * Shows a list of photo strings as avatar images in a RecyclerView. setPhotos copies the strings
 * into the adapter's own list and redraws. Each bind hands one string to Glide, transformed by
 * CircleCropTransformation, with system_head shown while loading and on failure. The count label
 * in the avatar layout is hidden on every row.
 */
package com.alrevo.run.team.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.util.CircleCropTransformation

class TeamPhotoAdapter(private val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val photos: ArrayList<String> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createPhotoViewHolder(parent,viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindPhoto(holder as PhotoViewHolder,position)
    }

    /**
     * The parameter shadows the field, so this.photos is the adapter's list and photos is the
     * caller's list.
     */
    fun setPhotos(photos: ArrayList<String>) {
        this.photos.clear()
        this.photos.addAll(photos)
        notifyDataSetChanged()
    }

    fun createPhotoViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val memberView = LayoutInflater.from(parent.context).inflate(
                R.layout.item_team_member_avatar, parent, false)
        return PhotoViewHolder(memberView)
    }

    fun bindPhoto(holder: PhotoViewHolder, position: Int) {
        var photo = photos[position]
        // Both holder views are nullable, so a layout without the number view simply skips hiding
        // it.
        holder.numberText?.visibility = View.GONE
        // The same system_head drawable covers both the loading and the error state, so a failed
        // load looks like a default avatar.
        Glide.with(context).load(photo).transform(CircleCropTransformation(context)).placeholder(com.alrevo.run.R.drawable.system_head).error(com.alrevo.run.R.drawable.system_head).into(holder.avatarImage)
    }

    override fun getItemCount(): Int {
        return photos.size
    }

    /**
     * findViewById returns null when the id is absent from the inflated layout, which these
     * nullable types allow.
     */
    class PhotoViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val avatarImage: ImageView?  = itemView.findViewById(R.id.item_team_member_avatar_img)
        val numberText: TextView? =  itemView.findViewById(R.id.item_team_member_avatar_num)
    }
}
