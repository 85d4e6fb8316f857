/*
 * Shows quick-entry activity shortcuts, each an image with a name, and passes taps to itemClick.
 * Each item's width comes from the screen width, read once at construction. Up to three items
 * share the screen equally, and four or more each take a quarter of it. The list passed in is kept
 * by reference, so its size at bind time drives both getItemCount and the width.
 */
package com.alrevo.run.find.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.alrevo.run.R
import com.alrevo.run.util.UiUtils
import com.alrevo.run.find.model.bean.ActionBean

/**
 * 快捷进入活动的adapter
 */

class QuickActionAdapter(
    private val context: Context,
    private val data: ArrayList<ActionBean.Options>,
    val itemClick: ((ActionBean.Options) -> Unit)
) : RecyclerView.Adapter<QuickActionAdapter.QuickActionViewHolder>() {


    /**
     * Read once in init, so a later change in screen width is not picked up.
     */
    private var screenWidth: Int = 0

    init {
        this.screenWidth = UiUtils.getScreenWidth(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): QuickActionViewHolder {
        return QuickActionViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_discovery_action_quick,
                parent,
                false
            ),
            itemClick
        )
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: QuickActionViewHolder, position: Int) {
        //动态设置item的宽高
        if ((1..3).contains(data.size)) {
            holder.itemView.layoutParams =
                LinearLayout.LayoutParams(screenWidth / data.size, UiUtils.dpToPx(106f))
        } else if (data.size >= 4) {
            holder.itemView.layoutParams =
                LinearLayout.LayoutParams(screenWidth / 4, UiUtils.dpToPx(106f))
        }
        //绑定数据
        val option: ActionBean.Options = data[position]
        // Skips both the disk and memory caches, so each bind loads the image again.
        Glide.with(context)
            .load(option.image)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(holder.image)
        holder.text.text = option.name
        holder.itemView.setOnClickListener {
            itemClick.invoke(option)
        }
    }


    /**
     * Finds the image and name views once per inflated row.
     */
    inner class QuickActionViewHolder(
        itemView: View,
        private val itemClick: ((ActionBean.Options) -> Unit)
    ) :
        RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.item_img)
        val text: TextView = itemView.findViewById(R.id.item_txt)

    }
}
