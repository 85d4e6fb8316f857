/*
 * Shows medals in a RecyclerView: each row gets the medal name and one of two icons depending on
 * whether the user has earned it, and a tap hands that medal to the callback given at
 * construction. The array is set once and nothing here replaces it.
 */
package com.alrevo.run.adapter

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.model.UserMedals
import com.alrevo.run.widget.AutoResizeTextView

class AchieveAdapter(
    private var items: Array<UserMedals>,
    private val itemClick: (achieve: UserMedals) -> Unit
) : RecyclerView.Adapter<AchieveAdapter.AchieveViewHolder>() {

    /**
     * Inflating with attachToRoot false lets RecyclerView add the row itself while still using the
     * parent's layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): AchieveViewHolder =
        AchieveViewHolder(
            LayoutInflater.from(parent?.context).inflate(
                R.layout.item_achieve,
                parent,
                false
            ), itemClick
        )

    override fun onBindViewHolder(holder: AchieveViewHolder?, position: Int) {
        holder?.bind(items[position])
    }

    class AchieveViewHolder(context: View, val itemClick: (achieve: UserMedals) -> Unit) :
        RecyclerView.ViewHolder(context) {

            fun bind(achieve: UserMedals) {
                itemView.findViewById<AutoResizeTextView>(R.id.txt_achieve_title).text =  achieve.name
                // Earned medals get opaque white text and the icon URL; unearned ones get
                // #50ffffff (white at alpha 0x50, about 31%) and the unicon URL.
                if (achieve.get){ //获得了
                    itemView.findViewById<AutoResizeTextView>(R.id.txt_achieve_title).setTextColor(Color.parseColor("#ffffff"))
                    Glide.with(itemView.context).load(achieve.icon).into(itemView.findViewById<ImageView>(R.id.img_achieve))
                }else{
                    itemView.findViewById<AutoResizeTextView>(R.id.txt_achieve_title).setTextColor(Color.parseColor("#50ffffff"))
                    Glide.with(itemView.context).load(achieve.unicon).into(itemView.findViewById<ImageView>(R.id.img_achieve))
                }
                // The listener is set on every bind, so a recycled row reports the medal it now
                // shows.
                itemView.setOnClickListener { itemClick(achieve) }
            }
    }

    override fun getItemCount(): Int = items.size

}
