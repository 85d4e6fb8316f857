/*
 * Shows a list of images full screen in a pager and lets the user delete them one at a time. The
 * image list comes in through the intent, and the image URLs are copied into a second list that is
 * kept index-aligned with it. On the first pre-draw pass, the current page grows out of its
 * thumbnail frame while the background fades to black. Back runs the reverse animation, then posts
 * the remaining URLs as a DeleteImageEvent and finishes. Deleting the last image posts the event
 * and finishes at once, with no animation.
 */
package com.alrevo.run.mine.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alrevo.run.R
import com.alrevo.run.mine.listener.SimpleCallback
import com.alrevo.run.mine.model.event.DeleteImageEvent
import com.alrevo.run.mine.model.http.NineImageInfo
import com.alrevo.run.mine.view.adapter.PhotoPagerAdapter

import org.greenrobot.eventbus.EventBus

/**
 * The pre-draw callback starts the enter animation, and run() from SimpleCallback plays the exit
 * animation.
 */
class DeleteDynamicImageActivity : Activity(), ViewTreeObserver.OnPreDrawListener, SimpleCallback {
    /**
     * Mirrors onPreDraw. It shrinks the current page back onto its thumbnail frame and fades it
     * out, and the exit listener then finishes the activity.
     */
    override fun run() {
        val currentView = adapter!!.getCurrentView()
        val imageView = adapter!!.getCurrentImageView()
        computeScaledSize(imageView)

        // Positional destructuring, so the order of NineImageInfo's component functions decides
        // which value lands in each name.
        val (_, _, bitmapHeight, bitmapWidth, frameLeft, frameTop) = imageInfos!![currentIndex]

        // Ratio of thumbnail size to fit-to-screen size, so scaling by it shrinks the fitted image
        // to the thumbnail. For example, a 200-wide thumbnail and a scaledWidth of 1080 give about
        // 0.185.
        val scaleW = 1.0f * bitmapWidth / scaledWidth//没有缩放前的宽高比面缩放后的
        val scaleH = 1.0f * bitmapHeight / scaledHeight

        val coreAnimation = ValueAnimator.ofFloat(0f, 1f)
        coreAnimation.addUpdateListener { animation ->
            val duration = animation.duration
            var fraction = 0f
            // A zero duration would divide by zero, so the animation jumps straight to its end
            // state.
            if (duration <= 0) {
                fraction = 1.0f
            } else {
                val currentPlayTime = animation.currentPlayTime
                fraction = currentPlayTime.toFloat() / duration
            }
            // currentPlayTime can exceed the duration on the last frame, so the fraction is
            // clamped at 1.
            fraction = if (fraction > 1.0f) 1.0f else fraction

            // Target offset that moves the view's center onto the thumbnail's center. For example,
            // frameLeft 100, bitmapWidth 200 and a view width of 1080 give 100 - 540 + 100 = -340.
            currentView?.translationX = interpolateInt(fraction, 0, frameLeft - imageView.width / 2 + bitmapWidth / 2)!!
                    .toFloat()
            currentView?.translationY = interpolateInt(fraction, 0, frameTop - imageView.height / 2 + bitmapHeight / 2)!!
                    .toFloat()

            currentView?.scaleX = interpolateFloat(fraction, 1, scaleW)!!
            currentView?.scaleY = interpolateFloat(fraction, 1, scaleH)!!

            currentView?.alpha = 1.0f - fraction
            // Background goes from opaque black to fully transparent in step with the image.
            rootLayout!!.setBackgroundColor(interpolateColor(fraction, 0xff000000.toInt(), 0x00000000))

        }
        addExitListener(coreAnimation)

        coreAnimation.duration = 200
        coreAnimation.start()

    }

    private var rootLayout: LinearLayout? = null
    private var viewPager: ViewPager? = null
    private var indicatorText: TextView? = null
    private var adapter: PhotoPagerAdapter? = null

    /**
     * Passed in as the IMAGE_INFO extra. removeImageAt shrinks it in place, so indices must stay
     * aligned with imageUrls.
     */
    private var imageInfos: ArrayList<NineImageInfo>? = null
    /*当前显示的是第几张图片*/
    private var currentIndex: Int = 0

    private var imageUrls: ArrayList<String> = arrayListOf()

    private var screenWidth: Int = 0
    private var screenHeight: Int = 0

    /**
     * Fit-to-screen size of the current drawable, written by computeScaledSize. It must be
     * computed before scaleW and scaleH are derived.
     */
    private var scaledWidth: Int = 0
    private var scaledHeight: Int = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delete_dynamic_image)

        viewPager = findViewById(R.id.viewPager) as ViewPager
        indicatorText = findViewById(R.id.snacks) as TextView
        val backView = findViewById<View>(R.id.back)
        val delete = findViewById<View>(R.id.delete)
        rootLayout = findViewById(R.id.rootView) as LinearLayout

        //动态获取屏幕宽高
        val dm = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(dm)

        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels

        val intent = intent
        // The toolbar is hidden only when HIDDEN_TOOL_BAR is present and true.
        if (intent.hasExtra("HIDDEN_TOOL_BAR")) {
            val hiddenToolBar = intent.getBooleanExtra("HIDDEN_TOOL_BAR", false)
            if (hiddenToolBar) {
                val toolbar = findViewById(R.id.toolbar) as RelativeLayout
                toolbar.visibility = View.GONE
            }
        }

        imageInfos = intent.getSerializableExtra("IMAGE_INFO") as ArrayList<NineImageInfo>
        if (imageInfos != null) {
            for (info in imageInfos!!) {
                imageUrls.add(info.bigImageUrl)
            }
        }
        //获取传递过来的参数
        currentIndex = intent.getIntExtra("CURRENT_ITEM", 0)

        // Throws if the IMAGE_INFO extra was missing, because the adapter needs a non-null list.
        adapter = PhotoPagerAdapter(this, imageInfos!!)
        viewPager?.adapter = adapter
        viewPager?.currentItem = currentIndex
        // The enter animation waits for a pre-draw pass so that the adapter's current page view
        // and its laid-out size exist.
        viewPager?.viewTreeObserver?.addOnPreDrawListener(this)
        viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                currentIndex = position
                indicatorText?.let {
                    // Keeps currentIndex in sync with swipes, because delete and both animations
                    // read it.
                    it.text = String.format(getString(R.string.txt_preview_image_select), currentIndex + 1, imageInfos!!.size)
                }

            }
        })
        indicatorText?.let {
            it.text = String.format(getString(R.string.txt_preview_image_select), currentIndex + 1, imageInfos!!.size)
        }

        backView.setOnClickListener { onBackPressed() }

        // Deletes whichever page is showing when tapped.
        delete.setOnClickListener { removeImageAt(currentIndex) }
    }

    /**
     * Removes the same index from both lists to keep them aligned. When nothing is left, it posts
     * the empty URL list and finishes. Otherwise it clears the pager's child views and hands the
     * shortened list to the adapter.
     */
    private fun removeImageAt(index: Int) {
        imageInfos?.removeAt(index)
        imageUrls.removeAt(index)
        if (imageInfos!!.isEmpty()) {
            EventBus.getDefault().post(DeleteImageEvent(imageUrls))
            finish()
            return
        }
        viewPager?.removeAllViews()
        adapter?.setDisplayedImages(imageInfos!!)

        indicatorText?.let {
            it.text = String.format(getString(R.string.txt_preview_image_select), currentIndex + 1, imageInfos!!.size)
        }

    }

    /**
     * Replaces the default finish with the exit animation, whose end listener does the finishing.
     */
    override fun onBackPressed() {
        run()
    }

    /**
     * Returning true lets the first frame draw while the animation starts from the thumbnail
     * state.
     */
    override fun onPreDraw(): Boolean {
        //这一步是所有的基础，需要获取当前显示的图片控件
        //获取当前的的ImageView
        rootLayout!!.viewTreeObserver.removeOnPreDrawListener(this)

        val currentView = adapter!!.getCurrentView()
        val imageView = adapter!!.getCurrentImageView()
        computeScaledSize(imageView)

        val (_, _, bitmapHeight, bitmapWidth, frameLeft, frameTop) = imageInfos!![currentIndex]
        val scaleW = 1.0f * bitmapWidth / scaledWidth//无缩放时的宽度和放大后的宽度的比例
        val scaleH = 1.0f * bitmapHeight / scaledHeight

        val coreAnimation = ValueAnimator.ofFloat(0f, 1f)
        coreAnimation.addUpdateListener(object:ValueAnimator.AnimatorUpdateListener{
            override fun onAnimationUpdate(animation: ValueAnimator?) {
                val duration = animation!!.duration.toFloat()
                var fraction = if (duration <= 0) {
                    1.0f
                } else {
                    animation.currentPlayTime.toFloat() / duration
                }
                fraction = if (fraction > 1.0f) 1.0f else fraction

                // Starts offset at the thumbnail's center and ends at 0, the view's own position.
                currentView?.translationX = interpolateInt(fraction, frameLeft + bitmapWidth / 2 - imageView.width / 2, 0)!!.toFloat()
                currentView?.translationY = interpolateInt(fraction, frameTop + bitmapHeight / 2 - imageView.height / 2, 0)!!.toFloat()

                currentView?.scaleX = interpolateFloat(fraction, scaleW, 1)!!
                currentView?.scaleY = interpolateFloat(fraction, scaleH, 1)!!
                currentView?.alpha = fraction
                // Background fades from transparent to opaque black.
                rootLayout!!.setBackgroundColor(interpolateColor(fraction, 0x00000000, 0xff000000.toInt()))
            }
        })
        coreAnimation.duration = 200
        addEnterListener(coreAnimation)
        coreAnimation.start()
        return true
    }

    /**
     * Scales the drawable to fit inside the screen while keeping its aspect ratio. For example, a
     * 400x300 image on a 1080x1920 screen gives ratio min(6.4, 2.7) = 2.7, so the result is
     * 1080x810. The ImageView must already hold a drawable, because assigning it to a non-null
     * Drawable throws otherwise.
     */
    private fun computeScaledSize(imageView: ImageView) {
        val img: Drawable = imageView.drawable
        val imgHeight = img.intrinsicHeight
        val imgWidth = img.intrinsicWidth
        //计算图片应该放大的比例,横着的图片按照屏幕宽度来计算放大比例，竖着的图片按照屏幕高度来计算放大比例
        var ratio = Math.min(1.0f * screenHeight / imgHeight, 1.0f * screenWidth / imgWidth)
        //根据放大比例计算放大后的图片宽高
        scaledHeight = (imgHeight * ratio).toInt()
        scaledWidth = (imgWidth * ratio).toInt()
    }

    private fun addEnterListener(animation: ValueAnimator) {
        animation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Clears the background when the animation starts, so it fades in from
                // transparent.
                rootLayout!!.setBackgroundColor(0x00000000)
            }

            override fun onAnimationEnd(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
    }

    private fun addExitListener(animation: ValueAnimator) {
        animation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                rootLayout!!.setBackgroundColor(0x00000000)
            }

            override fun onAnimationEnd(animation: Animator) {
                // Reports the surviving URLs to subscribers before closing, and suppresses the
                // window transition because the exit animation has already played.
                EventBus.getDefault().post(DeleteImageEvent(imageUrls))
                finish()
                overridePendingTransition(0, 0)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
    }

    /**
     * Linear interpolation, truncated toward zero. For example, fraction 0.5 from -340 to 0 gives
     * -170. Both bounds are unwrapped with !!.
     */
    fun interpolateInt(fraction: Float, startValue: Int?, endValue: Int?): Int? = (startValue!! + fraction * (endValue!! - startValue)).toInt()

    /**
     * Accepts Number so that callers can pass the Int literal 1 alongside Float scales.
     */
    fun interpolateFloat(fraction: Float, startValue: Number, endValue: Number): Float? {
        val startFloat = startValue.toFloat()
        return startFloat + fraction * (endValue.toFloat() - startFloat)
    }

    /**
     * Interpolates each ARGB channel separately, so alpha and color fade independently.
     */
    fun interpolateColor(fraction: Float, startValue: Int, endValue: Int): Int {
        val startA = startValue shr 24 and 0xff
        val startR = startValue shr 16 and 0xff
        val startG = startValue shr 8 and 0xff
        val startB = startValue and 0xff

        val endA = endValue shr 24 and 0xff
        val endR = endValue shr 16 and 0xff
        val endG = endValue shr 8 and 0xff
        val endB = endValue and 0xff

        // Here + binds tighter than the infix shl and or, so each channel is summed before
        // shifting. For example, going from 0xff000000 to 0 at fraction 0.5 gives alpha 255 +
        // (-127) = 128, which is 0x80000000.
        return startA + (fraction * (endA - startA)).toInt() shl 24 or
                (startR + (fraction * (endR - startR)).toInt() shl 16) or
                (startG + (fraction * (endG - startG)).toInt() shl 8) or
                startB + (fraction * (endB - startB)).toInt()
    }

    companion object
}
