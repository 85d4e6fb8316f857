/*
 * Shows images full screen, one page each, with a zoomable PhotoView and a progress bar, loading
 * the large image URL through GlideImageTarget. The pager reports the current page through
 * setPrimaryItem, and getCurrentView and getCurrentImageView read it back. A single tap on a photo
 * calls run on the context, which therefore has to implement SimpleCallback. A long press passes
 * the page's large image URL to the registered listener. setDisplayedImages swaps the list, and
 * because getItemPosition returns POSITION_NONE, all pages are rebuilt.
 */
package com.alrevo.run.mine.view.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.Glide
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener
import uk.co.senab.photoview.PhotoView
import com.alrevo.run.R
import com.alrevo.run.mine.listener.SimpleCallback
import com.alrevo.run.mine.model.http.NineImageInfo

class PhotoPagerAdapter(private val context: Context, imageInfo: List<NineImageInfo>) :
        PagerAdapter(), OnPhotoTapListener {

    private val imageInfos: List<NineImageInfo> = imageInfo
    private var currentView: View? = null
    private var displayedImages: List<NineImageInfo> = imageInfos
    private var listener: OnImageLongClickListener? = null

    fun getCurrentView(): View? {
        return currentView
    }

    /**
     * Throws if called before the pager has set a primary item, because currentView is still null.
     */
    fun getCurrentImageView(): ImageView {
        return this.currentView!!.findViewById(R.id.pv)
    }

    override fun getCount(): Int {
        return this.displayedImages.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    /**
     * The pager calls this for the page it settles on, and obj is the view returned by
     * instantiateItem.
     */
    override fun setPrimaryItem(container: ViewGroup?, position: Int, obj: Any?) {
        super.setPrimaryItem(container, position, obj)
        this.currentView = obj as View
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.item_photoview, container, false)
        val bar = view.findViewById<ProgressBar>(R.id.pb)
        val photoView = view.findViewById<PhotoView>(R.id.pv)
        val info = displayedImages[position]
        photoView.setOnPhotoTapListener(this)
        // Returns true even when no listener is set, so a long press is always consumed.
        photoView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                if (listener != null) {
                    listener!!.onImageLongClick(info.bigImageUrl)
                }
                return true
            }
        })
        // The placeholder shows before the request starts, and the target replaces it once the
        // image is ready.
        showPlaceholder(photoView)
        Glide.with(context).load(info.bigImageUrl).placeholder(R.drawable.preview_image_default_color)
                .into(GlideImageTarget(info, photoView, bar))
        container.addView(view)
        return view
    }

    private fun showPlaceholder(view: PhotoView) {
        view.setImageResource(R.drawable.preview_image_default_color)
    }

    /**
     * The page view is always removed from container.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Remove View
        container.removeView(obj as View)
    }

    override fun getItemPosition(`object`: Any?): Int {
        return POSITION_NONE
    }

    interface OnImageLongClickListener {
        fun onImageLongClick(url: String?)
    }

    /**
     * Casts the context to SimpleCallback, so a context that does not implement it throws
     * ClassCastException on tap.
     */
    override fun onPhotoTap(view: View, x: Float, y: Float) {
        (context as SimpleCallback).run()
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    fun setDisplayedImages(data: ArrayList<NineImageInfo>) {
        this.displayedImages = data
        notifyDataSetChanged()
    }

    fun setListener(lis: OnImageLongClickListener) {
        this.listener = lis
    }

}
