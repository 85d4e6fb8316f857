package com.alrevo.run.mine.listener

import android.widget.ImageView
import com.alrevo.run.mine.view.adapter.MomentAdapter

/**
 * What a moment row reports to its screen: a tap on the row, the like icon, a change to one row
 * (code 119 or 120) and a tap on a user.
 */
interface ViewActionListener {
    fun onItemSelected(position: Int, momentAdapter: MomentAdapter?)
    fun onItemImageLoaded(position: Int, momentAdapter: MomentAdapter?, view: ImageView)
    fun onItemRemoved(position: Int, viewAction: Int, momentAdapter: MomentAdapter?)
    fun onItemMoved(position: Int, viewAction: Int, momentAdapter: MomentAdapter?)
    fun onItemUpdated(position: Int, updateMode: Int, momentAdapter: MomentAdapter?)
    fun onStateChanged(userId: Int)
}
