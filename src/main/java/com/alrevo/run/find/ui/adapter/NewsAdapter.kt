/*
 * Shows news entries as rows with a cover image, bold title and an author-and-date line, and
 * reports the tapped view and its entry to an optional callback. Rows can be replaced with
 * setItems or extended with appendItems, both redrawing every row. The adapter itself is the click
 * listener for all rows: bindItem stores each News in its container's tag, and onClick reads it
 * back. The type argument only picks which edges of a row get padding.
 */
package com.alrevo.run.find.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.model.News
import com.alrevo.run.util.UiUtils

class NewsAdapter(
    private val mContext: Context,
    private val onContainerClick: ((View, News) -> Unit)?,
    private val type: Int = 0
) : RecyclerView.Adapter<NewsAdapter.NewsViewHolder>(), View.OnClickListener {

    private var items: ArrayList<News> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder {
        return inflateNewsViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: NewsViewHolder, position: Int) {
        bindItem(holder, position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Keeps existing entries and adds the new ones after them, so pages accumulate; an empty list
     * changes nothing but still rebinds all rows.
     */
    fun appendItems(dataList: ArrayList<News>) {
        items.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Clears before copying, so an empty list empties the view; the caller's list object is not
     * kept.
     */
    fun setItems(dataList: ArrayList<News>) {
        items.clear()
        items.addAll(dataList)
        notifyDataSetChanged()
    }

    private fun inflateNewsViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder {
        val inflater = LayoutInflater.from(mContext)
        val view = inflater.inflate(R.layout.item_discovery_find_news, parent, false)
        return NewsViewHolder(view)
    }

    private fun bindItem(holder: NewsViewHolder, position: Int) {
        val news = items[position]

        // Fall back to the small cover when no big cover is set
        if (TextUtils.isEmpty(news.cover_item_big)) {
            // Both branches request a 110 by 90 pixel size and the same placeholder;
            // TextUtils.isEmpty treats null and "" alike, so either selects cover_item.
            Glide.with(mContext)
                .load(news.cover_item)
                .override(110, 90)
                .placeholder(R.drawable.icon_activity_default)
                .into(holder.cover)
        } else{
            Glide.with(mContext)
                .load(news.cover_item_big)
                .override(110, 90)
                .placeholder(R.drawable.icon_activity_default)
                .into(holder.cover)
        }


        holder.title.text = news.title
        // Bold is faked on the TextView's paint rather than set via a typeface, and is reapplied
        // on every bind.
        holder.title.paint.isFakeBoldText = true
        // Author and created_at are joined by two spaces; a Kotlin string template prints a null
        // value as "null".
        holder.desc.text = "${news.author}  ${news.created_at}"
        if (type == 0) {
            holder.container.setPadding(
                UiUtils.dpToPx(15f),
                UiUtils.dpToPx(15f),
                UiUtils.dpToPx(15f),
                0
            )
        } else {
            holder.container.setPadding(
                UiUtils.dpToPx(15f),
                0,
                UiUtils.dpToPx(15f),
                UiUtils.dpToPx(15f)
            )
        }

        // The tag is how the shared listener finds the entry, avoiding a new lambda per bind.
        holder.container.tag = news
        holder.container.setOnClickListener(this)
    }

    /**
     * Depends on the tag set in bindItem, so this listener works only on containers this adapter
     * has bound; the view is passed along with its News.
     */
    override fun onClick(v: View?) {
        onContainerClick?.invoke(v!!, v.tag as News)
    }

    /**
     * The casts fail at holder creation if the layout lacks any of these four ids.
     */
    class NewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: LinearLayout = itemView.findViewById(R.id.item_discovery_find_news_container) as LinearLayout
        val cover: ImageView = itemView.findViewById(R.id.item_discovery_find_news_cover) as ImageView
        val title: TextView = itemView.findViewById(R.id.item_discovery_find_news_title) as TextView
        val desc: TextView = itemView.findViewById(R.id.item_discovery_find_news_desc) as TextView
    }
}
