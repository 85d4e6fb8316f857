/*
 * Gives every ViewActionListener callback an empty body. A subclass overrides only the ones it
 * needs, and the other calls return without doing anything.
 */
package com.alrevo.run.mine.listener

import android.widget.ImageView
import com.alrevo.run.mine.view.adapter.MomentAdapter

/**
 * A ViewActionListener that ignores everything, so a screen overrides only what it handles.
 */
open class ViewActionAdapter : ViewActionListener {
    /**
     * momentAdapter is nullable in every callback, and these bodies never read it, so a null
     * adapter only matters in an override that uses it.
     */
    override fun onItemSelected(position: Int, momentAdapter: MomentAdapter?) {}
    override fun onItemImageLoaded(position: Int, momentAdapter: MomentAdapter?, view: ImageView) {}
    override fun onItemRemoved(position: Int, viewAction: Int, momentAdapter: MomentAdapter?) {}
    override fun onItemMoved(position: Int, viewAction: Int, momentAdapter: MomentAdapter?) {}
    override fun onItemUpdated(position: Int, updateMode: Int, momentAdapter: MomentAdapter?) {}
    override fun onStateChanged(userId: Int) {}
}
