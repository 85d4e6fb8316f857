/*
 * Loads each banner item into its ImageView with Glide, using the application context and a
 * cross-fade; a null context throws.
 */
package com.alrevo.run.share

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

class BannerImageLoader : com.youth.banner.b.a_2() {

    override fun a(context: Context?, o: Any?, view: ImageView?) {
        Glide.with(context!!.applicationContext).load(o).crossFade().into(view)
    }
}
