/*
 * Shows a run photo as selectable watermark cards and shares the chosen card image to QQ, Weibo
 * and WeChat targets. onCreate reads the photo path and run figures from the launch intent,
 * decodes the photo, builds card 0 and sets up the horizontal watermark list. A selection in that
 * list stores the index and renders that card. Each share button asks getShareImagePath for a PNG
 * of the current card, which is saved on first use, and hands the path to ShareHelper. SDK success
 * callbacks broadcast on postAction, the same action draftReceiver listens on, so a success
 * becomes a signed outside-share report; that receiver also posts draft images as a moment and
 * closes the screen.
 */
package com.alrevo.run.running

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.sina.weibo.sdk.share.WbShareCallback
import com.sina.weibo.sdk.share.WbShareHandler
import com.sina.weibo.sdk.utils.MD5
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.alrevo.run.R
import com.alrevo.run.adapter.WaterMarkAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.broadcast.BroadcastActions
import com.alrevo.run.model.DraftImage
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Photo
import com.alrevo.run.model.Resp
import com.alrevo.run.provider.MomentHelper
import com.alrevo.run.social.share.ShareHelper
import com.alrevo.run.social.share.WaterMark
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PhotoFiles
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.LoadingDialog2
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RunningShareActivity : BaseActivity() {

    private val tag = "RunningShareActivity"
    /**
     * Position of the selected card, read by getShareImagePath; it starts at 0, matching the card
     * setThumbnail displays, and -1 selects the undecorated photo.
     */
    private var watermarkIndex = 0
    /**
     * Created in setThumbnail from the decoded photo; selectWatermark relies on it, so no card can
     * be rendered before setThumbnail has run.
     */
    private lateinit var watermarkBuilder: WaterMark
    private var bitmapZero: Bitmap? = null
    private var bitmapOne: Bitmap? = null
    private var bitmapTwo: Bitmap? = null
    /**
     * Unlike the other three card slots, this one is replaced on every background selection rather
     * than built once.
     */
    private var bitmapThree: Bitmap? = null
    private var photoBitmap: Bitmap? = null
    /**
     * Saved-file paths matching each bitmap slot; an empty string means not yet saved, so
     * getShareImagePath writes the file on the next share.
     */
    private var originalPhotoPath = ""
    private var pathOfBitmapZero = ""
    private var pathOfBitmapOne = ""
    private var pathOfBitmapTwo = ""
    private var pathOfBitmapThree = ""
    /**
     * Taken from the launch intent's tracking extra; it chooses the watermark list and how list
     * positions map to cards in selectWatermark and getShareImagePath.
     */
    private var tracking = false
    private lateinit var momentHelper: MomentHelper
    /**
     * Broadcast on BroadcastActions.postAction after a successful QQ or Weibo share; the same
     * Intent is reused, so each success overwrites its shareSuccess channel extra.
     */
    var shareIntent: Intent? = null
        private set
    private var loadingDialog: LoadingDialog2? = null
    private lateinit var watermarkAdapter: WaterMarkAdapter
    /**
     * Created anew on each Weibo button click; onNewIntent passes the returned result to it.
     */
    private var weiboShareHandler: WbShareHandler? = null
    private lateinit var tencent: Tencent
    /**
     * Set only once registerReceiver has run, so onDestroy unregisters only a receiver that was
     * registered.
     */
    private var receiverRegistered = false

    /**
     * Receives the Weibo share outcome via onNewIntent; only success tags shareIntent with the
     * weibo channel and broadcasts it.
     */
    private val weiboCallback = object : WbShareCallback {
        override fun onWbShareSuccess() {
            showToast("分享成功")
            shareIntent!!.putExtra(BroadcastActions.shareSuccess, "weibo")
            sendBroadcast(shareIntent)
        }

        override fun onWbShareFail() {
            showToast("分享失败")
        }

        override fun onWbShareCancel() {
            showToast("取消分享")
        }
    }

    /**
     * Receives the QQ share outcome through Tencent.onActivityResultData; completion broadcasts
     * shareIntent tagged with the qq channel, while cancel and error show the same failure toast.
     */
    private val qqListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            showToast("分享成功")
            shareIntent!!.putExtra(BroadcastActions.shareSuccess, "qq")
            sendBroadcast(shareIntent)
        }

        override fun onCancel() {
            showToast("分享失败")
        }

        override fun onError(error: UiError?) {
            showToast("分享失败")
        }
    }

    /**
     * Run figures from the launch intent in the order distance, time, pace, start time; an absent
     * or null extra is stored as an empty string.
     */
    private val shareDataArray = arrayOf("", "", "", "")

    /**
     * Listens on BroadcastActions.postAction, which includes this activity's own share-success
     * broadcasts, and handles two cases: a finished draft image set, which is posted as a moment,
     * and a share-success channel, which is reported to the server.
     */
    private val draftReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            // Progress broadcasts carry a sendingProgress extra and are ignored here.
            if (null != intent.getStringExtra(BroadcastActions.sendingProgress)) return

            if (intent.getBooleanExtra(BroadcastActions.finishRunshareImage, false)) {
                // Every stored draft image URL goes into the moment, in the order getAllDraftImage
                // returns them.
                val list: List<DraftImage> = momentHelper.getAllDraftImage()
                val images = ArrayList<String>()
                for (i in list) {
                    images.add(i.url.toString())
                }

                val photo = Photo.photo()
                photo.content = "微马微马，健康加码!"//上传的说说内容
                photo.image_urls = images
                photo.mtype = 1

                api.momentService.SendMoments(photo).enqueue(object : Callback<Resp<Moment>> {
                    override fun onResponse(call: Call<Resp<Moment>>?, response: Response<Resp<Moment>>?) {
                        // Only an HTTP success whose body has code 1 and non-null data counts as
                        // posted; then drafts are deleted and the screen closes. Other bodies go
                        // to handleApiError, and an HTTP error only hides the loading dialog.
                        if (response != null && response.isSuccessful) {
                            if (response.body()?.code == 1 && response.body()?.data != null) {
                                momentHelper.deleteAllImage()
                                dismissLoading()
                                finish()
                            } else {
                                dismissLoading()
                                handleApiError(response.body())
                            }
                        } else {
                            dismissLoading()
                        }
                    }

                    // Network or conversion failures are logged and shown as the generic API
                    // error; the drafts are kept.
                    override fun onFailure(call: Call<Resp<Moment>>, t: Throwable) {
                        CommonUtils.logError(t, tag)
                        showToast(getString(R.string.txt_api_error))
                        dismissLoading()
                    }
                })

            } else if (intent.getStringExtra(BroadcastActions.shareSuccess) != null) {
                val channel = intent.getStringExtra(BroadcastActions.shareSuccess)
                // Timestamp to the second in yyyyMMddHHmmss form; it is sent with the request and
                // is also part of the signed string.
                val time = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(Date())
                // The signature is the MD5 hex digest of channel, user token and timestamp joined
                // in that order with no separators; changing the order or format changes the
                // digest.
                val sign = MD5.hexdigest(channel + PreferenceManager.getUserToken() + time)
                val shareCallback = OutsideShareCallback()

                // The response is passed to OutsideShareCallback, which takes no action on it.
                api.momentService.PostOutsideShare(channel, time, sign,null).enqueue(shareCallback)

            }

        }
    }


    /**
     * Order matters: the photo must decode before setThumbnail creates the watermark builder, and
     * the early finish paths return before the receiver is registered, which onDestroy checks
     * through receiverRegistered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_running_share)
        setupToolbar()
        StatusBarUtil.setLightStatusBarMode(this)

        momentHelper = MomentHelper(applicationContext)

        val intent = intent
        CommonUtils.dumpIntent(intent)
        // A blank photo path, or one that fails to decode, ends the activity immediately.
        val photo: String = if (intent.hasExtra("photo")) intent.getStringExtra("photo") else ""

        tracking = intent.getBooleanExtra("tracking", false)
        shareDataArray[0] = if (intent.hasExtra("distance") && null != intent.getStringExtra("distance")) intent.getStringExtra("distance") else ""
        shareDataArray[1] = if (intent.hasExtra("time") && null != intent.getStringExtra("time")) intent.getStringExtra("time") else ""
        shareDataArray[2] = if (intent.hasExtra("pace") && null != intent.getStringExtra("pace")) intent.getStringExtra("pace") else ""
        shareDataArray[3] = if (intent.hasExtra("start_time") && null != intent.getStringExtra("start_time")) intent.getStringExtra("start_time") else ""

        CommonUtils.logMessage(photo, tag)

        if (photo.isBlank()) {
            finish()
            return
        }

        photoBitmap = loadBitmap(photo)
        if (photoBitmap == null) {
            finish()
            return
        }
        setThumbnail(photoBitmap as Bitmap)

        watermarkAdapter = WaterMarkAdapter(this)
        // Tracking runs get the full list of 22 drawables; others get the reduced list of 20,
        // which leaves out bg_watermark_2 and bg_watermark_3.
        if (tracking) {
            watermarkAdapter.setColors(watermarkIds)
        } else {

            watermarkAdapter.setColors(reducedWatermarkIds)
        }

        val rv = findView(R.id.layout_watermark_rv) as RecyclerView
        rv.adapter = watermarkAdapter
        rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // The index is stored before the card is rendered so a following share picks the same
        // card.
        watermarkAdapter.setOnColorSelectedListener(object : WaterMarkAdapter.OnColorSelectedListener {
            override fun onColorSelected(position: Int) {
                updateWatermarkIndex(position)
                selectWatermark(position)//水印背景图
            }
        })


        // Each share handler saves or reuses the current card as a file and skips sharing when
        // saving yields an empty path.
        val qq = findView(R.id.run_ib_qq) as ImageView
        qq.setOnClickListener {
            val path = getShareImagePath()
            if (path != "") ShareHelper(this, ShareHelper.getQzoneType(), path, null, qqListener)
        }
        val sina = findView(R.id.run_ib_sina) as ImageView
        sina.setOnClickListener {
            // A fresh WbShareHandler is registered on every Weibo click and kept so onNewIntent
            // can deliver the result to weiboCallback.
            weiboShareHandler = WbShareHandler(this)
            weiboShareHandler!!.registerApp()
            val path = getShareImagePath()
            if (path != "") ShareHelper(this, ShareHelper.getWeiboType(), path, weiboShareHandler, null)
        }
        val circle = findView(R.id.run_ib_circle) as ImageView
        circle.setOnClickListener {
            val path = getShareImagePath()
            if (path != "") ShareHelper(this, ShareHelper.getWechatType(), path, null, null)
        }
        val wechat = findView(R.id.run_ib_wechat) as ImageView
        wechat.setOnClickListener {
            val path = getShareImagePath()
            if (path != "") ShareHelper(this, ShareHelper.getWechatMomentsType(), path, null, null)
        }

        // Registered after every early-finish check and flagged so onDestroy knows to unregister
        // it.
        registerReceiver(draftReceiver, IntentFilter(BroadcastActions.postAction))
        receiverRegistered = true
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)
        shareIntent = Intent(BroadcastActions.postAction)
    }

    /**
     * Called by the watermark list listener before selectWatermark, keeping the index
     * getShareImagePath reads in step with the shown card.
     */
    fun updateWatermarkIndex(index: Int) {
        watermarkIndex = index
    }

    //水印背景图
    fun getShareImagePath(): String {
        var result = ""
        // Position mapping mirrors selectWatermark: with tracking, positions 0 to 2 are run-data
        // cards with cached files and anything else is bitmapThree; without tracking only position
        // 0 is a cached card.
        if (tracking) {
            when (watermarkIndex) {
                -1 -> {
                    // The bitmap is written to disk once and later shares reuse the path; if
                    // saveBitmap returned an empty string the cache stays empty and the next share
                    // tries again.
                    if (originalPhotoPath == "") originalPhotoPath = saveBitmap(photoBitmap!!)
                    result = originalPhotoPath
                }
                0 -> {
                    if (pathOfBitmapZero == "") pathOfBitmapZero = saveBitmap(this.bitmapZero!!)

                    result = pathOfBitmapZero
                }

                1 -> {
                    if (pathOfBitmapOne == "") pathOfBitmapOne = saveBitmap(this.bitmapOne!!)
                    result = pathOfBitmapOne
                }

                2 -> {
                    if (pathOfBitmapTwo == "") pathOfBitmapTwo = saveBitmap(this.bitmapTwo!!)
                    result = pathOfBitmapTwo
                }

                else -> {
                    // bitmapThree is rebuilt for every background, so it is saved again each time
                    pathOfBitmapThree = saveBitmap(this.bitmapThree!!)

                    result = pathOfBitmapThree
                }
            }
        } else {
            when (watermarkIndex) {
                -1 -> {
                    if (originalPhotoPath == "") originalPhotoPath = saveBitmap(photoBitmap!!)
                    result = originalPhotoPath
                }

                0 -> {
                    if (pathOfBitmapZero == "") pathOfBitmapZero = saveBitmap(this.bitmapZero!!)
                    result = pathOfBitmapZero
                }

                else -> {
                    // Without tracking every non-zero position is rendered into bitmapThree, so
                    // positions 1 and 2 also land here and are saved again each time.
                    pathOfBitmapThree = saveBitmap(this.bitmapThree!!)

                    result = pathOfBitmapThree
                }
            }
        }

        return result
    }


    /**
     * Hands the QQ result intent to the Tencent SDK, which reports it to qqListener; other request
     * codes are left to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 注意这里的requestCode
        if (requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Weibo returns its share result as a new intent to this activity; weiboShareHandler is
        // the one created by the last Weibo click.
        weiboShareHandler!!.doResultIntent(intent, weiboCallback)
    }

    /**
     * Builds the watermark builder from the decoded photo and shows card 0, building it only if
     * bitmapZero is still null; card 0 gets no start-time argument.
     */
    fun setThumbnail(thumbBmp: Bitmap) {
        watermarkBuilder = WaterMark(applicationContext, thumbBmp)
        if (bitmapZero == null) {
            bitmapZero = watermarkBuilder.createCardBitmap(shareDataArray[0], shareDataArray[1],
                    shareDataArray[2], 0, null)
        }
        val photo = findView(R.id.img_running_share) as ImageView
        photo.setImageBitmap(bitmapZero)
    }


    override fun onStop() {
        super.onStop()
    }

    /**
     * Renders and shows the card at a list position. With tracking, 0 to 2 are run-data cards
     * built once and cached, 1 and 2 also carrying the start time, and position n of 3 or more
     * draws resource index n - 3, so position 5 uses 2. Without tracking, 0 is the run-data card
     * and any other position n draws resource index n - 1, so position 5 uses 4.
     */
    fun selectWatermark(index: Int) {
        if (tracking) {
            when (index) {
                0 -> {
                    if (bitmapZero == null) {
                        bitmapZero = watermarkBuilder.createCardBitmap(shareDataArray[0], shareDataArray[1],
                                shareDataArray[2], 0, null)
                    }
                    val photo = findView(R.id.img_running_share) as ImageView
                    photo.setImageBitmap(bitmapZero)
                }
                1 -> {
                    if (bitmapOne == null) {
                        bitmapOne = watermarkBuilder.createCardBitmap(shareDataArray[0], shareDataArray[1],
                                shareDataArray[2], 1, null, shareDataArray[3])

                    }
                    val photo = findView(R.id.img_running_share) as ImageView
                    photo.setImageBitmap(bitmapOne)
                }
                2 -> {
                    if (bitmapTwo == null) {
                        bitmapTwo = watermarkBuilder.createCardBitmap(shareDataArray[0], shareDataArray[1],
                                shareDataArray[2], 2, null, shareDataArray[3])

                    }
                    val photo = findView(R.id.img_running_share) as ImageView
                    photo.setImageBitmap(bitmapTwo)
                }
                else -> {
                    val resources = resources
                    // Rebuilt each time because one slot serves every background position.
                    bitmapThree = watermarkBuilder.createCardBitmapFromResource(resources, index - 3)
                    val photo = findView(R.id.img_running_share) as ImageView
                    photo.setImageBitmap(bitmapThree)
                }
            }
        } else {
            if (index != 0) {
                val resources = resources
                bitmapThree = watermarkBuilder.createCardBitmapFromResource(resources, index - 1)
                val photo = findView(R.id.img_running_share) as ImageView
                photo.setImageBitmap(bitmapThree)
            } else {
                if (bitmapZero == null) {
                    bitmapZero = watermarkBuilder.createCardBitmap(shareDataArray[0], shareDataArray[1],
                            shareDataArray[2], 0, null)
                }
                val photo = findView(R.id.img_running_share) as ImageView
                photo.setImageBitmap(bitmapZero)
            }
        }
    }

    /**
     * Recycles bitmapZero, bitmapOne, bitmapTwo and photoBitmap when present and not yet recycled,
     * then nulls each so later code sees it as gone.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (bitmapZero != null) {
            if (!bitmapZero!!.isRecycled) {
                bitmapZero!!.recycle()
                System.gc()
                bitmapZero = null
            }
        }

        if (bitmapOne != null) {
            if (!bitmapOne!!.isRecycled) {
                bitmapOne!!.recycle()
                System.gc()
                bitmapOne = null
            }
        }

        if (bitmapTwo != null) {
            if (!bitmapTwo!!.isRecycled) {
                bitmapTwo!!.recycle()
                System.gc()
                bitmapTwo = null
            }
        }

        if (photoBitmap != null) {
            if (!photoBitmap!!.isRecycled) {
                photoBitmap!!.recycle()
                System.gc()
                photoBitmap = null
            }
        }


        // onCreate may finish early before the receiver is registered
        if (receiverRegistered) {
            unregisterReceiver(draftReceiver)
        }
        // dismissLoading does nothing when no loading dialog exists.
        dismissLoading()
    }

    override fun onResume() {
        super.onResume()
    }

    fun dismissLoading() {

        if (loadingDialog != null)
            loadingDialog!!.dismiss()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Decodes the file at path through its file descriptor as ARGB_8888 with a 12 KB temp buffer;
     * returns null when the file cannot be opened or decoding fails, and an opened stream is
     * closed in every case.
     */
    fun loadBitmap(path: String): Bitmap? {
        var bitmap: Bitmap? = null
        val opts = BitmapFactory.Options()
        opts.inDither = false     //Disable Dithering mode
        opts.inPurgeable = true   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
        opts.inTempStorage = ByteArray(12 * 1024)
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888
        var fs: FileInputStream? = null
        val file = File(path)

        try {
            fs = FileInputStream(file)
        } catch (e: FileNotFoundException) {
            CommonUtils.logError(e, tag)
        }

        if (fs != null) {
            try {
                bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, opts)
            } catch (e: IOException) {
                CommonUtils.logError(e, tag)
            } finally {
                try {
                    fs.close()
                } catch (e: IOException) {
                    CommonUtils.logError(e, tag)
                }
            }
        }

        return bitmap
    }

    /**
     * Writes the bitmap as PNG to a new file from PhotoFiles, replacing any file already at that
     * path, and returns its path; on failure it returns an empty string, deleting a partly written
     * file after an IOException, and callers treat that empty string as no image to share.
     */
    fun saveBitmap(saveBitmap: Bitmap): String {
        val file = PhotoFiles.createPhotoFile(this)
        if (file.exists()) file.delete()
        try {
            // use closes the stream even if compress or flush throws.
            FileOutputStream(file).use { out ->
                saveBitmap.compress(Bitmap.CompressFormat.PNG, 90, out)
                out.flush()
            }
        } catch (e: FileNotFoundException) {
            CommonUtils.logError(e, tag)
            return ""
        } catch (e: IOException) {
            CommonUtils.logError(e, tag)
            file.delete()
            return ""
        }

        return file.path
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Looks views up by id once and keeps them in a lazily created map; a null lookup is stored
     * but retried on the next call, because a stored null and a missing key read the same.
     */
    fun findView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }

        var cached = viewCache!![id]
        if (cached == null) {
            cached = findViewById(id)
            viewCache!![id] = cached
        }

        return cached
    }

    /**
     * Drawable lists handed to the watermark adapter; tracking decides which one is used.
     */
    companion object {
        private val watermarkIds = listOf(
                R.drawable.bg_watermark_1,
                R.drawable.bg_watermark_2,
                R.drawable.bg_watermark_3,
                R.drawable.bg_watermark_4,
                R.drawable.bg_watermark_5,
                R.drawable.bg_watermark_6,
                R.drawable.bg_watermark_7,
                R.drawable.bg_watermark_8,
                R.drawable.bg_watermark_9,
                R.drawable.bg_watermark_10,
                R.drawable.bg_watermark_11,
                R.drawable.bg_watermark_12,
                R.drawable.bg_watermark_13,
                R.drawable.bg_watermark_14,
                R.drawable.bg_watermark_15,
                R.drawable.bg_watermark_17,
                R.drawable.bg_watermark_18,
                R.drawable.bg_watermark_19,
                R.drawable.bg_watermark_20,
                R.drawable.bg_watermark_21,
                R.drawable.bg_watermark_22,
                R.drawable.bg_watermark_23
        )

        private val reducedWatermarkIds = listOf(
                R.drawable.bg_watermark_1,
                R.drawable.bg_watermark_4,
                R.drawable.bg_watermark_5,
                R.drawable.bg_watermark_6,
                R.drawable.bg_watermark_7,
                R.drawable.bg_watermark_8,
                R.drawable.bg_watermark_9,
                R.drawable.bg_watermark_10,
                R.drawable.bg_watermark_11,
                R.drawable.bg_watermark_12,
                R.drawable.bg_watermark_13,
                R.drawable.bg_watermark_14,
                R.drawable.bg_watermark_15,
                R.drawable.bg_watermark_17,
                R.drawable.bg_watermark_18,
                R.drawable.bg_watermark_19,
                R.drawable.bg_watermark_20,
                R.drawable.bg_watermark_21,
                R.drawable.bg_watermark_22,
                R.drawable.bg_watermark_23
        )
    }
}
