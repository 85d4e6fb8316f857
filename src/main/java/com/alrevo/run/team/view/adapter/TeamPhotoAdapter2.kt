/*
 * Shows a grid of team photo thumbnails with an optional header view and footer view at the first
 * and last positions. getItemCount and getItemViewType both work out positions from whether
 * headerView and footerView are set. bindPhotoHolder subtracts one from the position when a header
 * exists to find the photo. Header and footer are ready-made views, not inflated, and
 * onAttachedToRecyclerView and onViewAttachedToWindow make them span a full row under grid and
 * staggered-grid layout managers. Tapping a photo calls onItemClick with the tapped view, its
 * adapter position and the photo record.
 */
package com.alrevo.run.team.view.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.model.TeamPhotoDownload

class TeamPhotoAdapter2(
    private val context: Context,
    private val onItemClick: (view: View, position: Int, download: TeamPhotoDownload) -> Unit
) :
    RecyclerView.Adapter<TeamPhotoAdapter2.PhotoViewHolder>() {

    /**
     * The three type codes differ so that createPhotoHolder and bindPhotoHolder can tell the rows
     * apart.
     */
    private var headerViewType: Int = 0
    private val footerViewType: Int = 1
    private val itemViewType: Int = 2
    private val photos = ArrayList<TeamPhotoDownload>()
    var headerView: View? = null
        private set
    var footerView: View? = null
        private set

    fun setPhotos(newPhotos: ArrayList<TeamPhotoDownload>) {
        photos.clear()
        photos.addAll(newPhotos)
        notifyDataSetChanged()
    }

    /**
     * The footer is assigned first, so itemCount already counts it and itemCount - 1 is its index.
     * With 6 photos and no header, position 6 is reported as inserted.
     */
    fun addFooterView(footerView: View) {
        this.footerView = footerView
        notifyItemInserted(itemCount - 1)
    }

    private fun createPhotoHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        // For a header or footer, the supplied view itself becomes the holder's itemView, so
        // nothing is inflated for it.
        when {
            headerView != null &&
                    viewType == headerViewType -> {
                return PhotoViewHolder(
                    headerView!!
                )
            }

            footerView != null &&
                    viewType == footerViewType -> {
                return PhotoViewHolder(
                    footerView!!
                )
            }
            else -> {
                // Any other case, including a header or footer type whose view is null, gets an
                // inflated photo row.
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_team_details_photo, parent, false)
                return PhotoViewHolder(v)
            }
        }
    }

    private fun bindPhotoHolder(holder: PhotoViewHolder, itemIndex: Int) {
        // Header and footer rows need no binding and return at once.
        when (getItemViewType(itemIndex)) {
            headerViewType -> {
                return
            }
            footerViewType -> {
                return
            }
            itemViewType -> {
                // With a header, position 3 maps to photos[2]; without one, positions match
                // indices directly.
                val data =
                    if (headerView == null) photos[itemIndex] else photos[itemIndex - 1]
                Glide.with(context)
                    .load(data.thumbnail)
                    .centerCrop()
                    .placeholder(R.drawable.water_mark_20)
                    .error(R.drawable.water_mark_20)
                    .dontAnimate()
                    .into(holder.imageView)

                // The photo is stored in the tag and read back in the click handler, so a tap
                // always reports the record last bound to this view.
                holder.containerView?.tag = data
                holder.containerView?.setOnClickListener {
                    // itemIndex is the adapter position and includes the header, not the index
                    // into photos.
                    onItemClick(it, itemIndex, it.tag as TeamPhotoDownload)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // Each extra view adds one row; for example, 10 photos with both header and footer give
        // 12.
        return when {
            headerView == null && footerView == null -> photos.size
            headerView == null && footerView != null -> photos.size + 1
            headerView != null && footerView == null -> photos.size + 1
            else -> photos.size + 2
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            headerView == null && footerView == null -> itemViewType
            // With a footer only and 5 photos, itemCount is 6 and position 5 is the footer.
            headerView == null -> if (position == itemCount - 1) footerViewType else itemViewType
            footerView == null -> if (position == 0) headerViewType else itemViewType
            else -> when (position) {
                0 -> headerViewType
                itemCount - 1 -> footerViewType
                else -> itemViewType
            }
        }
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        bindPhotoHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        return createPhotoHolder(parent, viewType)
    }

    /**
     * The layout manager is read only here, so a GridLayoutManager set after the adapter is
     * attached gets no span lookup.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView?) {
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView?.layoutManager
        if (layoutManager is GridLayoutManager) {
            // header and footer take the whole row
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Photos take one span, while the header and footer take spanCount, so with 3
                // columns the header fills all 3.
                override fun getSpanSize(position: Int): Int {
                    return if (getItemViewType(position) != headerViewType &&
                        getItemViewType(position) != footerViewType
                    ) {
                        1
                    } else layoutManager.spanCount
                }
            }
        }
    }

    /**
     * A staggered grid has no span lookup, so full span is set on each holder as it attaches.
     */
    override fun onViewAttachedToWindow(holder: PhotoViewHolder?) {
        super.onViewAttachedToWindow(holder)
        updateFullSpan(holder)
    }

    private fun updateFullSpan(holder: PhotoViewHolder?) {
        val layoutParams = holder?.itemView?.layoutParams
        // Layout params of any other kind are left unchanged.
        if (layoutParams != null && layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            layoutParams.isFullSpan =
                getItemViewType(holder!!.layoutPosition) == headerViewType || getItemViewType(
                    holder.layoutPosition
                ) ==
                        footerViewType
        }
    }

    inner class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView? = null
            private set
        var containerView: RelativeLayout? = null
            private set

        /**
         * Photo views are looked up only for inflated rows. Header and footer holders keep both
         * fields null, and binding never reads them for those types.
         */
        init {
            if (itemView != headerView && itemView != footerView) {
                imageView = itemView.findViewById(R.id.item_team_details_photo_img)
                containerView = itemView.findViewById(R.id.item_team_details_photo_container)
            }
        }
    }
}
