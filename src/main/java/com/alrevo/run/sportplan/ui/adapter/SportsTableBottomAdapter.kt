/*
 * Builds one feed row per entry, showing a user's nickname, a line saying they just finished the
 * named run plan, and their avatar.
 */
package com.alrevo.run.sportplan.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.sportplan.model.bean.SportsTableBottom
import com.alrevo.run.util.CircleCropTransformation
import me.bakumon.library.a.a_2

/**
 * context is used only for Glide loading, while baseContext and list are handed to the superclass
 * constructor.
 */
class SportsTableBottomAdapter(private val context: Context, baseContext: Context?, list: ArrayList<SportsTableBottom.SportsTableBottomData>?) : a_2<SportsTableBottom.SportsTableBottomData>(baseContext, list) {

    override fun a(i: Int): View {
        val itemView = b(R.layout.item_sport_table_bottom)

        val nameView: TextView = itemView.findViewById<View>(R.id.item_sport_table_bottom_name) as TextView
        val goalView: TextView = itemView.findViewById<View>(R.id.item_sport_table_bottom_goal) as TextView
        val headView: ImageView = itemView.findViewById<View>(R.id.item_sport_table_bottom_avatar) as ImageView

        val bean = a[i]
        nameView.text = bean?.nick_name
        // The plan name is quoted inside a fixed phrase meaning "just completed".
        goalView.text = "刚刚完成“${bean?.runPlan_name}”"

        // The avatar is circle-cropped, and system_head is shown while loading and again if the
        // load fails.
        Glide.with(context)
                .load(bean?.avatar)
                .transform(CircleCropTransformation(context))
                .placeholder(R.drawable.system_head)
                .error(R.drawable.system_head)
                .into(headView)

        return itemView
    }
}
