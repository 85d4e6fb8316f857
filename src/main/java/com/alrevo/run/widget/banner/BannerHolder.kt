package com.alrevo.run.widget.banner

import android.content.Context
import android.view.View

/**
 * Makes the view of one banner page and fills it with that page's data.
 */
interface BannerHolder<T> {
    fun createView(context: Context): View
    fun bindView(context: Context, position: Int, data: T?)
}
