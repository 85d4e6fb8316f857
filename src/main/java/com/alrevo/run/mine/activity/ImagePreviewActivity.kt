/*
 * Shows a full-screen, swipeable gallery of images and animates the current image between its
 * thumbnail rectangle and full screen on entry and on exit. onCreate reads the image list and the
 * starting index from the intent, hands them to a PhotoPagerAdapter inside a ViewPager and
 * registers a pre-draw listener. The first pre-draw starts the enter animation, and the back key
 * starts the exit animation, which finishes the activity when it ends. Both animations share
 * currentIndex, the size computed by computeScaledSize and the three interpolation helpers. A long
 * press on an image offers a dialog that copies the image from Glide's download cache into local
 * storage on a worker thread.
 */
package com.alrevo.run.mine.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.alrevo.run.R
import com.alrevo.run.mine.listener.SimpleCallback
import com.alrevo.run.mine.model.http.NineImageInfo
import com.alrevo.run.mine.view.adapter.PhotoPagerAdapter
import com.alrevo.run.util.AppConstants
import com.alrevo.run.util.LogUtils
import com.alrevo.run.widget.CommonDialog
import com.alrevo.run.widget.DialogBuilder
import com.alrevo.run.widget.ViewAction
import com.alrevo.run.widget.ViewHolder
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class ImagePreviewActivity : FragmentActivity(), ViewTreeObserver.OnPreDrawListener, SimpleCallback, PhotoPagerAdapter.OnImageLongClickListener {
    companion object

    /**
     * 当前选中的图片索引
     */
    private var currentIndex = 0

    /**
     * 图片信息对象，包含缩略图的位置
     */
    private var imageInfos: List<NineImageInfo>? = null

    /**
     * Created in onCreate; onPreDraw and run both read the current page's views from it, so
     * neither may be called before onCreate.
     */
    private var adapter: PhotoPagerAdapter? = null
    /**
     * Size of the current drawable when fitted to the screen, written by computeScaledSize just
     * before each animation reads it.
     */
    private var scaledHeight = 0
    private var scaledWidth = 0


    /**
     * 实际屏幕的宽度和高度
     */
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0

    /**
     * Its background fades between transparent and black during the enter and exit animations.
     */
    private var rootView: RelativeLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_image)
        val viewPager = findViewById(R.id.viewPager) as ViewPager
        val txtIndex = findViewById(R.id.txt_index) as TextView

        rootView = findViewById(R.id.rootView) as RelativeLayout

        val outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(outMetrics)
        screenWidth = outMetrics.widthPixels
        screenHeight = outMetrics.heightPixels

        // The list is cast without a check, so the caller must put a serializable List of
        // NineImageInfo under "IMAGE_INFO".
        imageInfos = intent.getSerializableExtra("IMAGE_INFO") as List<NineImageInfo>
        currentIndex = intent.getIntExtra("CURRENT_ITEM", 0)
        val hideIndex = intent.getBooleanExtra("HIDE_INDEX", false)
        if (hideIndex) {
            txtIndex.visibility = View.GONE
        }
        adapter = PhotoPagerAdapter(this, imageInfos!!)
        adapter?.setListener(this)
        viewPager.adapter = adapter
        viewPager.currentItem = currentIndex
        // The enter animation needs the pager's first layout and the current image's drawable, so
        // it waits for the first pre-draw pass.
        viewPager.viewTreeObserver.addOnPreDrawListener(this)
        // Keeps currentIndex on the visible page, so the exit animation flies the page that is
        // shown back to its own thumbnail.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                currentIndex = position
                val str = getString(R.string.txt_preview_image_select)
                // Shows a one-based position, e.g. the third of nine images formats the string
                // with 3 and 9.
                txtIndex.text = String.format(str, currentIndex + 1, imageInfos!!.size)
            }
        })

        val str = getString(R.string.txt_preview_image_select)
        txtIndex.text = String.format(str, currentIndex + 1, imageInfos!!.size)
    }

    /**
     * super is not called here, so the key does not close the activity directly; the exit
     * animation finishes it when it ends.
     */
    override fun onBackPressed() {
        run()
    }

    override fun onPreDraw(): Boolean {
        rootView!!.viewTreeObserver.removeOnPreDrawListener(this)
        val currentView = adapter!!.getCurrentView()
        val currentImageView = adapter!!.getCurrentImageView()

        computeScaledSize(currentImageView)
        val imageInfo = imageInfos!![currentIndex]
        // The third and fourth components are used as the thumbnail's height and width, and the
        // fifth and sixth as its left and top offsets.
        val (_, _, bottom, right, left, top) = imageInfo

        // Start scale is the thumbnail size over the fitted size, e.g. a 270 px wide thumbnail and
        // a 1080 px fitted width give 0.25.
        val delX = right * 1.0f / scaledWidth
        val delY = bottom * 1.0f / scaledHeight

        val start = 0F
        val end = 1F
        val valueAnimator = ValueAnimator.ofFloat(start, end)
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
            override fun onAnimationUpdate(animation: ValueAnimator?) {
                // Progress comes from raw play time, not the animated value, so the motion is
                // linear in time; it is clamped because the last frame can pass the duration.
                var fraction = if (animation!!.getDuration() > 0)
                    animation!!.getCurrentPlayTime().toFloat() / animation!!.getDuration()
                else
                    1f
                if (fraction > 1f) {
                    fraction = 1f
                }

                currentView?.let {
                    // Start offset is the thumbnail center minus half the image view, e.g. left
                    // 100, width 300, view width 1080 gives 100 + 150 - 540 = -290.
                    currentView!!.translationX = interpolateInteger(fraction, left + right / 2 - currentImageView!!.width / 2, 0)!!.toFloat()
                    currentView!!.translationY = interpolateInteger(fraction, top + bottom / 2 - currentImageView!!.height / 2, 0)!!.toFloat()
                    currentView!!.scaleX = interpolateFloat(fraction, delX, 1)!!
                    currentView!!.scaleY = interpolateFloat(fraction, delY, 1)!!
                    currentView!!.alpha = fraction
                }

                rootView!!.setBackgroundColor(interpolateArgb(fraction, Color.TRANSPARENT, Color.BLACK))

            }
        })

        addEnterListener(valueAnimator)

        valueAnimator.duration = 200
        valueAnimator.start()

        // Returning true lets this frame draw; the animator's first update sets the starting pose.
        return true
    }


    /**
     * Mirror of onPreDraw: the same values run from full screen back to the thumbnail, and the
     * view fades out.
     */
    override fun run() {
        val currentView = adapter!!.getCurrentView()
        val currentImageView = adapter!!.getCurrentImageView()

        computeScaledSize(currentImageView)
        val imageInfo = imageInfos!![currentIndex]
        val (_, _, bottom, right, left, top) = imageInfo

        val delX = right * 1.0f / scaledWidth
        val delY = bottom * 1.0f / scaledHeight

        val start = 0F
        val end = 1F
        val valueAnimator = ValueAnimator.ofFloat(start, end)
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
            override fun onAnimationUpdate(animation: ValueAnimator?) {
                var fraction = if (animation!!.getDuration() > 0)
                    animation!!.getCurrentPlayTime().toFloat() / animation!!.getDuration()
                else
                    1f
                if (fraction > 1f) {
                    fraction = 1f
                }

                currentView?.let {
                    currentView!!.translationX = interpolateInteger(fraction, 0, left + right / 2 - currentImageView!!.width / 2)!!.toFloat()
                    currentView!!.translationY = interpolateInteger(fraction, 0, top + bottom / 2 - currentImageView!!.height / 2)!!.toFloat()
                    currentView!!.scaleX = interpolateFloat(fraction, 1, delX)!!
                    currentView!!.scaleY = interpolateFloat(fraction, 1, delY)!!
                    currentView!!.alpha = 1 - fraction
                }

                rootView!!.setBackgroundColor(interpolateArgb(fraction, Color.BLACK, Color.TRANSPARENT))

            }
        })

        // The exit listener finishes the activity only in onAnimationEnd, so the screen stays
        // until the 200 ms run completes.
        addExitListener(valueAnimator)

        valueAnimator.duration = 200
        valueAnimator.start()
    }


    /**
     * Fits the drawable inside the screen by the smaller of the two scale ratios, e.g. a 540x540
     * image on a 1080x1920 screen gets ratios 3.56 and 2, takes 2, and yields 1080x1080.
     */
    private fun computeScaledSize(imageView: ImageView) {
        val drawable = imageView.drawable
        val height = drawable.intrinsicHeight
        val width = drawable.intrinsicWidth

        val scaleHeight = screenHeight * 1.0f / height
        val scaleWidth = screenWidth * 1.0f / width

        var minScale = scaleHeight
        if (minScale > scaleWidth) {
            minScale = scaleWidth
        }

        scaledHeight = (height * minScale).toInt()
        scaledWidth = (width * minScale).toInt()
    }

    private fun addEnterListener(valueAnimator: ValueAnimator) {
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Clears the background at the start so the first frame shows no black.
                rootView!!.setBackgroundColor(Color.TRANSPARENT)
            }

            override fun onAnimationEnd(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
    }

    private fun addExitListener(valueAnimator: ValueAnimator) {
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                rootView!!.setBackgroundColor(Color.TRANSPARENT)
            }

            override fun onAnimationEnd(animation: Animator) {
                finish()
                // Passing 0 for both turns off the window transition, so only the custom animation
                // is seen.
                overridePendingTransition(0, 0)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
    }

    override fun onImageLongClick(imageUrl: String?) {
        // A null URL returns without showing the dialog.
        showSaveDialog(imageUrl ?: return)
    }

    private fun showSaveDialog(url: String) {
        DialogBuilder.create().setLayout(R.layout.dialog_save_photo).
                setViewAction(object : ViewAction() {
            override fun performAction(t: ViewHolder?, commonDialog: CommonDialog?) {
                t?.findView<View>(R.id.btn_save)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        LogUtils.logMessage("保存到本地,url = $url","PreviewImage")
                        // Starts the copy before the dialog is dismissed; the copy runs on its own
                        // thread and reports with a toast.
                        downloadAndSave(url)
                        commonDialog?.dismiss()
                        commonDialog?.onDestroy()
                    }
                })
                t?.findView<View>(R.id.btn_cancel)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        commonDialog?.dismiss()
                        commonDialog?.onDestroy()
                    }
                })
            }
        }).setCancelable(true).show(supportFragmentManager)
    }

    /**
     * 保存网络图片url到本地相册
     */
    private fun downloadAndSave(url: String) {
        if (TextUtils.isEmpty(url)) {
            return
        }
        // Glide's get() blocks until the download finishes, so the copy runs on a new worker
        // thread.
        Thread(object : Runnable {
            override fun run() {
                var inputStream: FileInputStream? = null
                var outputStream: FileOutputStream? = null
                var targetFile: File? = null
                try {
                    val fileUrl = File(AppConstants.STORAGE_ROOT)
                    if (!fileUrl.exists()) {
                        fileUrl.mkdir()
                    }

                    // Each save gets a new name from the current time in milliseconds, so earlier
                    // saves are not overwritten.
                    val imageFile = File(fileUrl, System.currentTimeMillis().toString() + ".jpg")
                    targetFile = imageFile
                    if (!imageFile.exists()) {
                        imageFile.createNewFile()
                    }


                    // The download and copy are skipped once the activity is finishing, since
                    // Glide is bound to this activity.
                    if (!this@ImagePreviewActivity.isFinishing) {
                        val cacheFile = Glide.with(this@ImagePreviewActivity)
                                .load(url)
                                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .get()

                        inputStream = FileInputStream(cacheFile)

                        // Copies the cached file 1024 bytes at a time until read returns -1 at end
                        // of file.
                        val buffer = ByteArray(1024)
                        outputStream = FileOutputStream(imageFile)

                        var len = inputStream!!.read(buffer);
                        while (len != -1) {
                            outputStream!!.write(buffer, 0, len)
                            len = inputStream!!.read(buffer)
                        }
                        outputStream.flush()
                        this@ImagePreviewActivity.runOnUiThread(object : Runnable {
                            override fun run() {
                                if (!this@ImagePreviewActivity.isFinishing) {
                                    Toast.makeText(this@ImagePreviewActivity, "保存成功", Toast.LENGTH_SHORT).show()
                                    // The media-scanner broadcast makes the new file show up in
                                    // the gallery.
                                    this@ImagePreviewActivity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(File(imageFile.absolutePath))))
                                }
                            }
                        })
                    }
                } catch (ignored: Exception) {
                    // Removes the partly written or empty target file, so a failed save leaves no
                    // file behind.
                    targetFile?.delete()
                    this@ImagePreviewActivity.runOnUiThread(object : Runnable {
                        override fun run() {
                            if (!this@ImagePreviewActivity.isFinishing) {
                                Toast.makeText(this@ImagePreviewActivity, "保存失败", Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
                } finally {
                    // Streams are closed on both success and failure; either may still be null if
                    // the failure came before it opened.
                    outputStream?.flush()
                    inputStream?.close()
                    outputStream?.close()
                }
            }
        }).start()
    }

    /**
     * 用于imageview的属性动画-位移动画
     *
     * @param fraction   变化因子
     * @param startValue 开始值
     * @param endValue   结束值
     * @return 最终计算的位移值
     */
    fun interpolateInteger(fraction: Float, startValue: Int?, endValue: Int?): Int? {
        val startInt = startValue!!
        // Linear blend, truncated toward zero by toInt, e.g. start -290, end 0, fraction 0.5 gives
        // -145.
        return (startInt + fraction * (endValue!! - startInt)).toInt()
    }

    /**
     * 用于imageview的属性动画-缩放动画
     *
     * @param fraction   变化因子
     * @param startValue 开始值（缩放比例值）
     * @param endValue   结束值 （缩放比例值）
     * @return 最中的缩放比例
     */
    fun interpolateFloat(fraction: Float, startValue: Number, endValue: Number): Float? {
        // Linear blend of two scale factors, e.g. from 0.25 to 1 at fraction 0.5 gives 0.625.
        val interpolateFloat = startValue.toFloat()
        return (interpolateFloat + fraction * (endValue.toFloat() - interpolateFloat))
    }

    /**
     * 用于rootview颜色变化的动画-RGB颜色变化
     * 对 Alpha、Red、Green、Blue 分量分别插值
     *
     * @param fraction   变化因子
     * @param startValue 开始值
     * @param endValue   结束值
     * @return 最终的颜色值
     */
    fun interpolateArgb(fraction: Float, startValue: Int, endValue: Int): Int {
        var alpha: Int
        var red: Int
        var green: Int
        var blue: Int

        // The mask keeps only the eight bits of each channel, so the sign bits the arithmetic
        // shift carries into an opaque color are dropped.
        alpha = startValue shr 24 and 0xff
        red = startValue shr 16 and 0xff
        green = startValue shr 8 and 0xff
        blue = startValue and 0xff

        // Each channel moves its own share of the distance, e.g. from TRANSPARENT to BLACK at
        // fraction 0.5 alpha becomes 127 while the color channels stay 0.
        alpha += (fraction * ((endValue shr 24 and 0xff) - alpha)).toInt()
        red += (fraction * ((endValue shr 16 and 0xff) - red)).toInt()
        green += (fraction * ((endValue shr 8 and 0xff) - green)).toInt()
        blue += (fraction * ((endValue and 0xff) - blue)).toInt()

        // Packs the channels back as ARGB, e.g. alpha 127 with zero color gives 0x7F000000.
        return alpha shl 24 or (red shl 16) or (green shl 8) or blue
    }
}
