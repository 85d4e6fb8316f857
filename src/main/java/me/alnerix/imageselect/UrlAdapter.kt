/*
 * RecyclerView adapter that shows images loaded from URL strings. replaceData replaces the whole
 * list and refreshes it. Each bind starts a Glide load into the row's image view and sets a click
 * handler that reports the URL and position to the listener, if one is set.
 */
package me.alnerix.imageselect

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.alrevo.run.R

/**
 * 类的用途：网络获取的图片 Adapter
 *
 */
class UrlAdapter(private val context: Context) : RecyclerView.Adapter<UrlAdapter.UrlViewHolder>() {

    /**
     * A copy of the caller's list, replaced in full by each replaceData call.
     */
    private val urls: MutableList<String> = mutableListOf()

    private var listener: OnUrlClickListener? = null

    fun replaceData(list: ArrayList<String>) {
        urls.clear()
        urls.addAll(list)
        notifyDataSetChanged()
    }


    /**
     * The return type is inferred as UrlViewHolder from createUrlHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createUrlHolder(parent, viewType)

    override fun onBindViewHolder(holder: UrlViewHolder, position: Int) = bindUrlHolder(holder, position)

    private fun createUrlHolder(parent: ViewGroup, viewType: Int): UrlViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_image_select_dialog, parent, false)

        return UrlViewHolder(view)
    }

    private fun bindUrlHolder(holder: UrlViewHolder, position: Int) {
        val urlStr = urls[position]

        // Loads asynchronously using the constructor's context. Loading into a recycled view
        // replaces Glide's earlier request for that view.
        Glide.with(context).load(urlStr).into(holder.imageView)

        holder.imageView.setOnClickListener {

            // The listener is read at click time; the URL and position come from the bind that set
            // this handler.
            listener?.onItemClick(urlStr, position)
        }
    }

    override fun getItemCount(): Int {
        return urls.size
    }

    inner class UrlViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imageView: ImageView
        /**
         * Looks up the image view once per holder, so binds do not repeat findViewById.
         */
        init {
            imageView = itemView.findViewById(R.id.item_image)
        }
    }

    fun setListener(onItemClickLister: OnUrlClickListener) {
        this.listener = onItemClickLister
    }


    interface OnUrlClickListener {
        fun onItemClick(url: String, position: Int)
    }
}
