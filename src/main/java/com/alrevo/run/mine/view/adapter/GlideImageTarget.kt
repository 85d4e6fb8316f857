/*
 * Acts as a Glide load target for one preview page: it shows a progress bar while the image loads,
 * then puts the finished drawable into the PhotoView.
 */
package com.alrevo.run.mine.view.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ProgressBar
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import uk.co.senab.photoview.PhotoView
import com.alrevo.run.mine.model.http.NineImageInfo
import com.alrevo.run.util.CommonUtils

// 加载完成后把图片显示到 PhotoView 并隐藏进度条
internal class GlideImageTarget(private val info: NineImageInfo, private val view: PhotoView,
                                private val bar: ProgressBar) : SimpleTarget<GlideDrawable>() {
    /**
     * Logs the drawable's intrinsic height and width under the thumbnail URL, then shows the
     * drawable and hides the bar.
     */
    override fun onResourceReady(glideDrawable: GlideDrawable?, glideAnimation: GlideAnimation<in GlideDrawable>?) {
        CommonUtils.logMessage("key = ${info.thumbnailUrl},glideDrawableHeight =${glideDrawable?.getIntrinsicHeight()},width=${glideDrawable?.getIntrinsicWidth()}", "glideDrawable")
        view.setImageDrawable(glideDrawable)
        bar.visibility = View.GONE
    }

    override fun onLoadStarted(placeholder: Drawable?) {
        super.onLoadStarted(placeholder)
        bar.visibility = View.VISIBLE
    }

    /**
     * The bar is also hidden on failure, so it does not stay visible once a load has ended,
     * whether or not it succeeded.
     */
    override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
        super.onLoadFailed(e, errorDrawable)
        bar.visibility = View.GONE
    }
}
