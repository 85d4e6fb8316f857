/*
 * RecyclerView adapter that shows a list of drawable resource ids. replaceData swaps in a whole
 * new list and refreshes every row. Each bind sets the image and a click handler that reports the
 * resId and position to the listener, if one is set.
 */
package me.alnerix.imageselect

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.alrevo.run.R

/**
 * 类的用途：图库的Adapter
 *
 */
class ImageAdapter(private val context: Context) : RecyclerView.Adapter<ImageAdapter.ImageViewHolder>() {

    /**
     * Holds its own copy, so later changes to the list given to replaceData do not affect the
     * adapter.
     */
    private val resIds: MutableList<Int> = mutableListOf()

    private var listener: OnImageClickListener? = null

    fun replaceData(list: ArrayList<Int>) {
        resIds.clear()
        resIds.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder =
            createImageHolder(parent, viewType)

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) = bindImageHolder(holder, position)

    private fun createImageHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {

        // attachToRoot is false because RecyclerView attaches the item view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_image_select_dialog, parent, false)

        return ImageViewHolder(view)
    }

    private fun bindImageHolder(holder: ImageViewHolder, position: Int) {
        val resId = resIds[position]

        holder.imageView.setImageResource(resId)

        // Captures this bind's resId and position. The listener is read at click time, so a
        // setListener call made after binding still takes effect.
        holder.imageView.setOnClickListener {

            listener?.onClick(resId, position)
        }
    }

    override fun getItemCount(): Int {
        return resIds.size
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imageView: ImageView = itemView.findViewById(R.id.item_image)
    }

    fun setListener(onClickLister: OnImageClickListener) {
        this.listener = onClickLister
    }

    interface OnImageClickListener {
        fun onClick(resId: Int, position: Int)
    }
}
