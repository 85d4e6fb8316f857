/*
 * Shows team photo thumbnails, one row per TeamPhotoDownload, loaded by Glide as centre-cropped
 * bitmaps. setPhotos replaces the private list and clearPhotos empties it; both redraw every row.
 * Clicking a row's container passes the view, the bound position and the photo stored in the tag
 * to the onItemClick callback.
 */
package com.alrevo.run.team.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.model.TeamPhotoDownload

class TeamPhotoAdapter3(
    private val context: Context,
    private val onItemClick: (View, Int, TeamPhotoDownload) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val photos = ArrayList<TeamPhotoDownload>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createPhotoHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindPhotoHolder(holder as PhotoViewHolder, position)
    }

    /**
     * The parameter has the same name as the field, so this.photos is needed to reach the
     * adapter's own list.
     */
    fun setPhotos(photos: ArrayList<TeamPhotoDownload>) {
        this.photos.clear()
        this.photos.addAll(photos)
        notifyDataSetChanged()
    }

    fun clearPhotos() {
        this.photos.clear()
        notifyDataSetChanged()
    }

    private fun createPhotoHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val layoutView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_team_details_photo, parent,false)
        return PhotoViewHolder(layoutView)
    }

    private fun bindPhotoHolder(holder: PhotoViewHolder, position: Int) {
        // Loading into the same ImageView lets Glide replace any earlier request made for a
        // recycled row. The launcher icon fills the slot while loading and also stands in if the
        // thumbnail fails.
        Glide.with(context).load(photos[position].thumbnail).asBitmap()
            .placeholder(R.mipmap.ic_weima_launcher)
            .error(R.mipmap.ic_weima_launcher).centerCrop()
            .into(holder.photoView)
        // The click handler reads the photo from this tag, so the tag is set on every bind.
        holder.containerView.tag = photos[position]
        // position is captured when the row is bound, and that captured value is what onItemClick
        // receives.
        holder.containerView.setOnClickListener { v: View ->
            onItemClick(v, position, v.tag as TeamPhotoDownload)
        }
    }

    override fun getItemCount(): Int {
        return photos.size
    }

    inner class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val photoView: ImageView = itemView.findViewById(R.id.item_team_details_photo_img)
        val containerView: RelativeLayout = itemView.findViewById(R.id.item_team_details_photo_container)
    }
}
