/*
 * Shows a grid of picked image paths followed by one add tile, up to a shared maximum, and reports
 * taps, deletes and edit requests to listeners. Callers fill it with setPaths or addPaths.
 * getItemCount and getItemViewType use the path count to decide which positions are images and
 * whether the add tile appears. onBindViewHolder loads images with Glide and wires click handlers
 * for each position. Handlers are attached only if a listener is already set at bind time, so
 * setOnItemClickListener must come before paths are bound. Edit taps go through dispatchImageEdit,
 * which turns the path into a file Uri.
 */
package com.alrevo.run.mine.view.adapter

import android.content.Context
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import java.io.File

/**
 * showEdit is fixed at construction and turns on the edit label and mask over each image tile.
 */
class DynamicImageAdapter(
    private val context: Context,
    private val showEdit: Boolean = false
) :
    RecyclerView.Adapter<DynamicImageAdapter.ImageViewHolder> () {

    private var itemClickListener: OnItemClickListener? = null

    /**
     * Holds local file paths, and the index of each path equals the adapter position of its image
     * tile.
     */
    private val paths = ArrayList<String>()

    private var imageEditListener: OnImageEditListener? = null

    companion object {

        /**
         * This lives in the companion, so one value is shared by every instance, and changing it
         * does not notify any adapter to redraw.
         */
        private var maxImageCount = 9 // 默认最大可添加图片数,可通过 setMaxImageCount 修改

        public fun setMaxImageCount(count: Int) {
            maxImageCount = count
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ImageViewHolder {
        return ImageViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_dynamic_image, parent, false)
        )
    }

    /**
     * Appends without checking the cap, so paths beyond it stay in the list but getItemCount never
     * shows them.
     */
    fun addPaths(newPaths: ArrayList<String>) {
        this.paths.addAll(newPaths)
        notifyDataSetChanged()
    }

    fun setPaths(newPaths: ArrayList<String>) {
        this.paths.clear()
        this.paths.addAll(newPaths)
        notifyDataSetChanged()
    }

    /**
     * notifyItemRangeChanged rebinds the tiles from position on, so their click lambdas, which
     * captured the position at bind time, get the shifted indices.
     */
    fun removeAt(position: Int) {
        this.paths.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, this.paths.size)
    }

    /**
     * Returns the live list, not a copy, so changes made through it skip the notify calls.
     */
    fun getPaths(): ArrayList<String> {
        return paths
    }

    fun getPathCount(): Int {
        return paths?.size ?: 0
    }

    override fun getItemCount(): Int {
        // One slot is kept for the add tile. With a cap of 9, 3 paths give 4 items, while 9 paths
        // give 10, cut to 9, so the add tile drops out.
        var count = if (paths.isNullOrEmpty()) 1 else paths.size + 1
        if (count > maxImageCount) {
            count = maxImageCount
        }
        return count
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.itemClickListener = listener
    }

    fun setOnImageEditListener(listener: OnImageEditListener) {
        this.imageEditListener = listener
    }

    override fun onBindViewHolder(holder: ImageViewHolder?, position: Int) {
        // Type 2 covers each image position, because only the slot right after the last path is
        // type 1.
        if (getItemViewType(position) == 2) { //图片点击
            Glide.with(context)
                .load(paths[position])
                .into(holder?.image)
            holder?.deleteButton?.visibility = View.VISIBLE
            if (itemClickListener != null && holder != null) {
                holder!!.itemView.setOnClickListener {
                    if (itemClickListener != null) {
                        itemClickListener!!.onItemClick(it, position)
                    }
                }
            }
            if (itemClickListener != null && holder != null) {
                holder!!.deleteButton.setOnClickListener {
                    itemClickListener?.onItemDelete(position)
                }
            }

            if (showEdit) {
                holder?.editText?.visibility = View.VISIBLE
                holder?.maskView?.visibility = View.VISIBLE
                holder?.editText?.setOnClickListener {
                    dispatchImageEdit(position)
                }
            }

        } else if (position == paths.size) {
            if (showEdit) {
                holder?.editText?.visibility = View.INVISIBLE
                holder?.maskView?.visibility = View.INVISIBLE
            }
            holder?.deleteButton?.visibility = View.GONE
            // The background colour and CENTER_INSIDE scaling are set only for the add icon.
            holder?.image?.setImageResource(R.drawable.info_runimg_add)
            holder?.image?.setBackgroundColor(context.resources.getColor(R.color.color_db_v2)) //点击添加case下背景是特殊色
            holder?.image?.scaleType = ImageView.ScaleType.CENTER_INSIDE

            if (itemClickListener != null && holder != null) {
                holder!!.itemView.setOnClickListener {
                    if (itemClickListener != null) {
                        itemClickListener!!.onAddClick()
                    }
                }
            }
        } else {
            if (itemClickListener != null && holder != null) {
                holder!!.itemView.setOnClickListener {
                    if (itemClickListener != null) {
                        itemClickListener!!.onItemClick(it, position)
                    }
                }
            }

            Glide.with(context)
                .load(paths[position])
                .into(holder?.image)

            if (showEdit) {
                holder?.editText?.visibility = View.VISIBLE
                holder?.maskView?.visibility = View.VISIBLE
                holder?.editText?.setOnClickListener {
                    dispatchImageEdit(position)
                }
            }
        }
    }

    /**
     * Returns 1 for the slot right after the last path. When the path count equals the cap,
     * getItemCount already leaves that slot out.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == paths.size && position != maxImageCount) {
            return 1
        } else {
            return 2
        }

    }

    inner class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image = view.findViewById<ImageView>(R.id.iv)
        val deleteButton = view.findViewById<ImageView>(R.id.delete)
        val editText = view.findViewById<TextView>(R.id.edit)
        val maskView = view.findViewById<ImageView>(R.id.mask)
    }

    /**
     * Builds a file-scheme Uri from the stored path and passes it, with the position, to the edit
     * listener if one is set.
     */
    private fun dispatchImageEdit(position: Int) {
        val item = paths[position]
        val uri = Uri.fromFile(File(item))
        if (imageEditListener != null) {
            imageEditListener?.onImageEdit(uri,position)
        }
    }

    interface OnItemClickListener {
        fun onAddClick()
        fun onItemClick(view: View, position: Int)
        fun onItemDelete(position: Int)
    }


    interface OnImageEditListener {
        fun onImageEdit(uri: Uri,position: Int)
    }
}
