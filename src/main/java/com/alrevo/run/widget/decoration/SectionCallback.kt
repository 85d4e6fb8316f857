package com.alrevo.run.widget.decoration

import android.view.View

/**
 * Tells which section an item belongs to and makes that section's header view. Items with the
 * same name share one header, shown above the first of them.
 */
interface SectionCallback {
    fun getHeaderName(position: Int): String?
    fun getHeaderView(position: Int): View?
}
