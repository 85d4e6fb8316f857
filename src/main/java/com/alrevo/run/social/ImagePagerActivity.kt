/*
 * Shows a swipeable gallery of image URLs passed in through the launching Intent, with one dot per
 * image that follows the selected page. The companion's start packs the URL list, start position
 * and optional page image size into extras, and onCreate reads them back, fills an
 * ImagePagerAdapter and builds the dots. Each page loads its URL with Glide behind a spinner. A
 * long press offers a save action, which fetches the image again as a bitmap and hands it to
 * saveBitmap. When the edit flag extra is set, a toolbar becomes visible whose delete action
 * removes the image at the edit path through MomentHelper and finishes with result code 203.
 */
package com.alrevo.run.social

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.alrevo.run.R
import com.alrevo.run.base.dialog.ToastDialog
import com.alrevo.run.provider.MomentHelper
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.widget.ImageActionDialog
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable

class ImagePagerActivity : Activity() {
    companion object {
            private val TAG = ImagePagerActivity::class.java.simpleName
        /**
         * These extra keys are shared by start and readIntent. KEY_IS_EDIT and KEY_EDIT_PATH are
         * read but not written by start, so a caller that wants the delete toolbar must put them
         * into its own Intent.
         */
        val KEY_IMG_URLS = "imgurls"
        val KEY_POSITION = "position"
        val KEY_IMAGE_SIZE = "imagesize"
        val KEY_IS_EDIT = "isedit"
        val KEY_EDIT_PATH = "editpath"
        /**
         * The list is copied into an ArrayList because putStringArrayListExtra accepts only that
         * type. ImageSize goes in as a Serializable extra and is cast back in readIntent.
         */
        fun start(context : Context, imgUrls : List<String>, position : Int, imageSize : ImagePagerActivity.ImageSize){
            var intent = Intent(context, ImagePagerActivity::class.java)
            //添加参数
            intent.putStringArrayListExtra(KEY_IMG_URLS, ArrayList<String>(imgUrls))
            intent.putExtra(KEY_POSITION, position)
            intent.putExtra(KEY_IMAGE_SIZE, imageSize)
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as an
            // application context, launch this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * Writes the bitmap as a quality-100 JPEG under the WeiMa folder of external storage. A
         * write failure is printed and gives null, with no gallery insert or scan broadcast.
         */
        fun saveBitmap(context: Context, bmp: Bitmap): String? {
            val file = File(Environment.getExternalStorageDirectory(), "WeiMa")
            if (!file.exists()) {
                file.mkdirs()
            }
            // The name is the current epoch milliseconds plus .jpeg, so a save at 12345 ms writes
            // 12345.jpeg.
            val fileName: String = System.currentTimeMillis().toString().toString() + ".jpeg"
            val imgFile = File(file, fileName)
            try {
                // use closes the stream even if compress or flush throws. FileNotFoundException
                // covers a folder or file that cannot be opened for writing, and IOException
                // covers the write itself.
                FileOutputStream(imgFile).use { fos ->
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                    fos.flush()
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                return null
            } catch (e: IOException) {
                e.printStackTrace()
                return null
            }
            // The file is already written at this point, so a failed gallery insert is only
            // printed. The method still sends the scan broadcast and returns the path.
            try {
                MediaStore.Images.Media.insertImage(context.contentResolver,
                    imgFile.absolutePath, fileName, null)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

// 最后通知图库更新
            CommonUtils.logMessage(imgFile.absolutePath, TAG)
            context.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + imgFile.absolutePath)
                )
            )
            return imgFile.absolutePath
        }
    }
    /**
     * This is the start page, which defaults to 0. It sets both the pager's first item and which
     * dot starts selected.
     */
    private var currentPosition : Int = 0
    private var imageUrls: ArrayList<String>? = null

    private lateinit var guideGroup : LinearLayout
    /**
     * The dots are kept in page order. onPageSelected indexes this list by pager position, so it
     * must hold one view per URL.
     */
    private val guideViews = ArrayList<View>()
    private lateinit var toolbar : Toolbar
    private lateinit var deleteView : TextView
    private var imageSize : ImageSize? = null
    private var momentHelper : MomentHelper? = null
    private var editPath : String? = null
    private var isEdit = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_imagepager)
        momentHelper = MomentHelper(this)
        val pager = findViewById(R.id.pager) as ViewPager
        guideGroup = findViewById(R.id.guideGroup) as LinearLayout
        toolbar = findViewById(R.id.page_toolbar) as Toolbar
        deleteView = findViewById(R.id.page_tv_delete) as TextView
        // The click deletes by editPath and returns result 203 to the caller before closing.
        // editPath is asserted non-null here, so the edit extras are expected whenever this button
        // can be pressed.
        deleteView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                momentHelper!!.deleteImageByPath(editPath!!)
                 this@ImagePagerActivity.setResult(203)
                this@ImagePagerActivity.finish()
            }

        })
        // readIntent must run after toolbar is bound, because it may make the lateinit toolbar
        // visible.
        readIntent()
        val adapter = ImagePagerAdapter(this)
        // If the URL extra is missing, the adapter keeps its empty default list, which gives a
        // pager with zero pages.
        adapter.setImageUrls(imageUrls)
        adapter.setImageSize(imageSize)
        pager.setAdapter(adapter)
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Only the dot whose index equals the new page is marked selected, so selecting page 2
            // of 4 leaves dots 0, 1 and 3 unselected.
            override fun onPageSelected(position: Int) {
                val size: Int = guideViews.size
                for (i in 0 until size) {
                    guideViews[i].isSelected = i == position
                }
            }
        })
        // The listener is already attached, but guideViews is still empty at this point, so the
        // initial dot selection comes from addGuideDots on the next line instead.
        pager.setCurrentItem(currentPosition)
        addGuideDots(guideGroup, currentPosition, imageUrls)
    }


    private fun readIntent() {
        currentPosition = getIntent().getIntExtra(KEY_POSITION, 0)
        imageUrls = getIntent().getStringArrayListExtra(KEY_IMG_URLS)
        imageSize = getIntent().getSerializableExtra(KEY_IMAGE_SIZE) as ImageSize?
        editPath = getIntent().getStringExtra(KEY_EDIT_PATH)
        isEdit = getIntent().getBooleanExtra(KEY_IS_EDIT, false)
        if(isEdit) {
            toolbar.visibility = View.VISIBLE
        }
    }

    private fun addGuideDots(
            guideGroup: LinearLayout,
            currPosition: Int,
            imgUrls: ArrayList<String>?
    ) {
        // A null or empty list adds no dots. Each dot is a plain View of 6 by 6 pixels with a 10
        // pixel left margin, because LayoutParams sizes are raw pixels.
        if (imgUrls != null && imgUrls.size > 0) {
            guideViews.clear()
            val size = imgUrls.size
            for (i in 0 until size) {
                val guideImage = View(this)
                guideImage.isSelected = i == currPosition
                val params = LinearLayout.LayoutParams(6, 6)
                params.setMargins(10, 0, 0, 0)
                guideGroup.addView(guideImage, params)
                guideViews.add(guideImage)
            }
        }
    }

    /**
     * Any exception thrown while dispatching a touch is printed and reported as unhandled (false)
     * rather than propagating.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.dispatchTouchEvent(ev)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * The dot references are dropped before the activity is torn down.
     */
    override fun onDestroy() {
        guideViews.clear()
        super.onDestroy()
    }


    /**
     * This is the pixel size of the extra ImageView each page adds. It is Serializable so it can
     * travel as an Intent extra.
     */
    class ImageSize(private val width: Int, private val height: Int) :
        Serializable {
        fun getWidth(): Int {
            return width
        }

        fun getHeight(): Int {
            return height
        }
    }
    /**
     * The adapter creates each page view on demand and removes it in destroyItem. The page key is
     * the inflated view itself, which is what isViewFromObject compares.
     */
    private class ImagePagerAdapter(private val context: Context) : PagerAdapter() {
        private var imageSize: ImageSize? = null
        private var currentImageView : ImageView? = null
        private var imageUrls: List<String> = ArrayList<String>()
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        /**
         * A null argument keeps the previous list, so getCount never sees null.
         */
        fun setImageUrls(imgUrls: List<String>?) {
            if (imgUrls != null) {
                this.imageUrls = imgUrls
            }
        }

        fun setImageSize(imageSize: ImageSize?) {
            this.imageSize = imageSize
        }

        override fun getCount(): Int {
            return imageUrls.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var imageView: ImageView
            // The view is inflated without attaching and is added at index 0 further down. The
            // casts below assume the item layout's root is a FrameLayout.
            val view = inflater.inflate(R.layout.item_pager_image, container, false)
            if (view != null) {
                imageView = view.findViewById(R.id.image) as ImageView
                val size: ImageSize? = this.imageSize
                // When a size is given, a centered, center-cropped ImageView of exactly width by
                // height pixels is added on top of the page's children.
                if (size != null) {
                    currentImageView = ImageView(context)
                    val layoutParams = FrameLayout.LayoutParams(size.getWidth(), size.getHeight())
                    layoutParams.gravity = Gravity.CENTER
                    currentImageView!!.layoutParams = layoutParams
                    currentImageView!!.scaleType = ImageView.ScaleType.CENTER_CROP
                    (view as FrameLayout).addView(currentImageView)
                }
                // The spinner is added after the other children so it draws above them.
                // ImageLoadingTarget hides it when loading ends.
                val spinner: ProgressBar = ProgressBar(context)
                val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.gravity = Gravity.CENTER
                spinner.setLayoutParams(layoutParams)
                (view as FrameLayout).addView(spinner)
                val imageUrl: String = imageUrls.get(position)
                // This returns false, so the long press is not reported as consumed. Choosing save
                // in the dialog reloads the same URL as a Bitmap and shows a toast that depends on
                // whether saveBitmap returned a path.
                imageView.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v: View?): Boolean {
                        Log.d(TAG, "onLongClick: " + v)
                        ImageActionDialog(container.context) {
                            if ("save".equals(it, true)) {
                                Glide.with(context).load(imageUrl).asBitmap().into(object : SimpleTarget<Bitmap>(){
                                    override fun onResourceReady(resource: Bitmap?, transition: GlideAnimation<in Bitmap>?) {

                                        ToastDialog(context).showToast(if (saveBitmap(context, resource!!) != null) "保存完成" else "保存失败")
                                    }
                                })
                            }
                        }.show()
                        return false
                    }

                })
                // The load caches both source and transformed data on disk and shows a thumbnail
                // at 10% of full size first. On error it falls back to the app drawable.
                Glide.with(context).load(imageUrl)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .thumbnail(0.1f)
                        .error(R.drawable.ic_home_logo)
                        .into(ImageLoadingTarget(spinner, imageView, imageView))
                container.addView(view, 0)
            }
            return view
        }

        /**
         * This removes the view that instantiateItem returned for the page, which matches the
         * identity check in isViewFromObject.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {

        }

        /**
         * Returning null here, together with the empty restoreState, means the adapter keeps no
         * page state across recreation.
         */
        override fun saveState(): Parcelable? {
            return null
        }

        /**
         * This Glide drawable target is bound to the page ImageView and keeps the spinner in step
         * with the load: shown when loading starts, hidden on failure or success. Each override
         * calls the superclass first, so the placeholder, error drawable or image is still applied
         * to the view.
         */
        class ImageLoadingTarget(private val bar : ProgressBar, private val view: ImageView, view2: ImageView?) : GlideDrawableImageViewTarget(view2){
            override fun onLoadStarted(errorDrawable: Drawable?) {
                super.onLoadStarted(errorDrawable)
                bar!!.visibility = View.VISIBLE
            }

            override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                super.onLoadFailed(e, errorDrawable)
                bar!!.visibility = View.GONE
            }

            override fun onResourceReady(resource: GlideDrawable, glideAnimation: GlideAnimation<in GlideDrawable>?) {
                super.onResourceReady(resource, glideAnimation)
                bar!!.visibility = View.GONE
            }
        }
    }
}
