/*
 * Composes and publishes a moment or forwards an existing one, and shares it to QQ, Weibo and
 * WeChat; the integer "type" extra picks the layout and the posting call. onCreate binds the views
 * and reads the link extras, then setupViewByType fills the preview and registers shareReceiver.
 * For types 0 and 2, up to three draft images are kept in MomentHelper and mirrored in imagePaths
 * and the three thumbnail buttons. For those types, send asks the server for upload credentials
 * and starts UploadService. A postAction broadcast carrying finishSendingImage then makes
 * publishMoment post the uploaded URLs; every other type posts directly. QQ and Weibo success
 * callbacks broadcast shareSuccess on the same action, and the receiver reports that share to the
 * server.
 */
package com.alrevo.run.social.photo

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.sina.weibo.sdk.share.WbShareCallback
import com.sina.weibo.sdk.share.WbShareHandler
import com.sina.weibo.sdk.utils.MD5
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.broadcast.BroadcastActions
import com.alrevo.run.model.DraftImage
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Photo
import com.alrevo.run.model.Resp
import com.alrevo.run.provider.MomentHelper
import com.alrevo.run.service.UploadService
import com.alrevo.run.share.WebShareHelper
import com.alrevo.run.social.ImagePagerActivity
import com.alrevo.run.social.MomentsActivity
import com.alrevo.run.social.share.ShareHelper
import com.alrevo.run.social.share.WatermarkBuilder
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PhotoFiles
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.widget.LoadingDialog2
import com.alrevo.run.wxapi.WXEntryActivity

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import kotlin.math.sqrt

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * All button taps go through the single onClick below. WbShareCallback receives Weibo share
 * outcomes and IUiListener receives QQ share outcomes; both report through toasts, and a success
 * also sends a broadcast.
 */
class PreReleaseActivity : BaseActivity(), View.OnClickListener, WbShareCallback, IUiListener {

    private lateinit var toolbar: Toolbar
    private lateinit var firstImageButton: ImageButton
    private lateinit var secondImageButton: ImageButton
    private lateinit var thirdImageButton: ImageButton
    /**
     * Stays null until the first Weibo button tap, which creates and registers a new handler.
     * onNewIntent dereferences it, so Weibo results can only be delivered after that tap.
     */
    private var shareHandler: WbShareHandler? = null
    private lateinit var qqButton: ImageButton
    private lateinit var circleButton: ImageButton
    private lateinit var sinaButton: ImageButton
    private lateinit var wechatButton: ImageButton
    private lateinit var captureButton: Button
    private lateinit var albumButton: Button
    private lateinit var sendTextView: TextView
    /**
     * Assigned by captureImage just before the camera is launched; onActivityResult reads it when
     * CAMERA_REQUEST returns, so it must have been set by then.
     */
    private lateinit var photoFile: File
    private lateinit var popupLayout: LinearLayout
    private lateinit var popupBackground: View
    /**
     * Rebuilt by buildGalleryConfig on every openGallery call, so each build picks up the current
     * remainingCount.
     */
    private lateinit var galleryConfig: com.yancy.gallerypick.c.a_2
    private lateinit var galleryListener: com.yancy.gallerypick.d.a_2
    /**
     * Assigned only in the type 1 branch of setupViewByType and read only by the type 1 branch of
     * publishMoment.
     */
    private lateinit var moment: Moment
    val className: String = javaClass.simpleName
    /**
     * Link-share text taken from intent extras; for type 5, onClick overwrites abstractContent
     * before each share.
     */
    var webTitle = ""
        private set
    private var coverTitle = ""
    private var coverUrl = ""
    var abstractContent = ""
        private set
    var urlData = ""
        private set
    private var content = ""
    private var loadingDialog: LoadingDialog2? = null
    /**
     * Upper bound on a decoded bitmap's size in bytes: 2 * 1024 * 1024 = 2,097,152. Camera and
     * picked images above it are scaled down before watermarking.
     */
    var maxBytes = 2 * 1024 * 1024
        private set
    private lateinit var helper: MomentHelper
    private lateinit var tencent: Tencent
    /**
     * One postAction intent is reused for every share-success broadcast. Each putExtra replaces
     * the previous shareSuccess value rather than adding a second one.
     */
    private lateinit var shareIntent: Intent

    /**
     * Explicit reference to the activity, used as the context inside the anonymous listeners and
     * Glide calls, where "this" would mean the listener object.
     */
    private val activity = this@PreReleaseActivity

    /**
     * For types 0 and 2 this is the first draft's local file path; for type 1 it is the forwarded
     * moment's first image URL. The share buttons use it, and an empty value skips image sharing.
     */
    private var firstImagePath = ""
    /**
     * Index 0 to 2 of the thumbnail slot tapped last, or -1 for none. addPreviewImage uses it to
     * decide which button shows a newly captured photo.
     */
    private var selectPoint = -1
    private var officialEventId = ""
    private var officialNewsId = ""
    private var shareUrl = ""
    /**
     * Read from the intent in setupViewByType. The when branches handle 0, 1, 2, 3, 4 and 5.
     */
    private var type: Int? = 0
    /**
     * While drafting, these are local file paths in slot order. Just before a type 0 or 2 publish,
     * the receiver replaces them with the uploaded URLs.
     */
    private var imagePaths = java.util.ArrayList<String>()
    /**
     * Free image slots, always recomputed as 3 minus the number of stored drafts; for example, 2
     * drafts leave 1.
     */
    private var remainingCount = 3


    /**
     * The extras must be read before setupViewByType runs, because types 3, 4 and 5 display
     * coverUrl and webTitle as soon as the view is set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prerelase)
        toolbar = findViewById(R.id.release_toolbar)
        firstImageButton = findViewById(R.id.release_ib_1)
        secondImageButton = findViewById(R.id.release_ib_2)
        thirdImageButton = findViewById(R.id.release_ib_3)
        sinaButton = findViewById(R.id.release_ib_sina)
        circleButton = findViewById(R.id.release_ib_circle)
        qqButton = findViewById(R.id.release_ib_qq)
        wechatButton = findViewById(R.id.release_ib_wechat)

        popupLayout = findViewById(R.id.layoutCapturePopup)

        popupBackground = findViewById(R.id.viewPopupBG)
        captureButton = findViewById(R.id.btnPopupCapture)
        albumButton = findViewById(R.id.btnPopupAlbum)


        sendTextView = findViewById(R.id.release_tv_send)
        firstImageButton.setOnClickListener(this)
        secondImageButton.setOnClickListener(this)
        thirdImageButton.setOnClickListener(this)
        sendTextView.isEnabled = true
        sendTextView.setOnClickListener(this)
        qqButton.setOnClickListener(this)
        circleButton.setOnClickListener(this)
        sinaButton.setOnClickListener(this)
        wechatButton.setOnClickListener(this)
        helper = MomentHelper(this)

        // Replaces the title with a back arrow that behaves like the system back button.
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            val actionBar = supportActionBar
            actionBar!!.setDisplayShowTitleEnabled(false)
            toolbar.setNavigationIcon(R.drawable.ic_arrow_left)
            toolbar.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    onBackPressed()
                }
            })
        }

        // The QQ SDK instance is created once per activity and is used by the QQ result forwarding
        // in onActivityResult.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)

        shareIntent = Intent(BroadcastActions.postAction)

        // Each extra overwrites its empty default only when it is present, so a missing key leaves
        // "" rather than null.
        if (intent.getStringExtra("web_title") != null) {
            webTitle = intent.getStringExtra("web_title")
        }

        if (intent.getStringExtra("cover_item") != null) {
            coverUrl = intent.getStringExtra("cover_item")
        }

        if (intent.getStringExtra("abstract_content") != null) {
            abstractContent = intent.getStringExtra("abstract_content")
        }

        if (intent.getStringExtra("url_data") != null) {
            urlData = intent.getStringExtra("url_data")
        }

        if (intent.getStringExtra("share_url") != null) {
            shareUrl = intent.getStringExtra("share_url")
        }

        setupViewByType()
    }

    /**
     * Configures the screen for the current type, and for types 0 and 2 restores previously saved
     * drafts into the thumbnails. It registers shareReceiver whatever the type; onDestroy
     * unregisters it, so this must run exactly once per activity.
     */
    private fun setupViewByType() {
        // A missing extra falls back to 0, which is the plain photo-post mode.
        type = intent.getIntExtra(TYPE_EXTRA_KEY, 0)
        when (type) {
            // Forward mode shows a quoted card of the moment held in BaseApplication.moment, so
            // the caller must set that moment before launching with type 1.
            1 -> {
                //转发
                sendTextView.text = "转发"
                sendTextView.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.preview_ly_image).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.release_ry).visibility = View.VISIBLE
                moment = BaseApplication.moment
                if (moment.image_urls.size > 0) {
                    Glide.with(activity)
                            .load(moment.image_urls[0])
                            .into(findViewById<ImageButton>(R.id.release_iv))
                } else {
                    findViewById<ImageButton>(R.id.release_iv).visibility = View.GONE
                }
                findViewById<TextView>(R.id.release_tv_rename).text = "@" + moment.nick_name
                findViewById<TextView>(R.id.release_tv_content).text = moment.content
                // Keeping the remote first image URL here lets the QQ, Weibo and WeChat buttons
                // share it as the picture.
                firstImagePath = if (moment.image_urls.size > 0) moment.image_urls[0] else ""
                // created_at is in seconds and Date().time is in milliseconds, hence the factor of
                // 1000. For example, a moment created 150 s ago gives 150,000 ms, which falls in
                // the minutes branch: 150000 / 1000 / 60 = 2 minutes.
                val timeDelta = Date().time - moment.created_at.toLong() * 1000

                if (timeDelta < 10000) {
                    findViewById<TextView>(R.id.release_tv_creatat).text = applicationContext.getString(R.string.circle_soon_ago)
                } else if (timeDelta < 60000) {
                    findViewById<TextView>(R.id.release_tv_creatat).text = (timeDelta / 1000).toString() + applicationContext.getString(R.string.circle_seconds_ago)
                } else if (timeDelta < 3600 * 1000) {
                    findViewById<TextView>(R.id.release_tv_creatat).text = (timeDelta / 1000 / 60).toString() + applicationContext.getString(R.string.circle_mintues_ago)
                } else if (timeDelta < 3600 * 24000) {
                    findViewById<TextView>(R.id.release_tv_creatat).text = (timeDelta / 1000 / 60 / 60).toString() + applicationContext.getString(R.string.circle_hours_ago)
                } else {
                    findViewById<TextView>(R.id.release_tv_creatat).text = SimpleDateFormat(applicationContext.getString(R.string.circle_date_format), Locale.CHINA).format(Date(moment.created_at.toLong() * 1000))
                }
            }
            // Types 3 and 4 show a link card with the cover image from the cover_item extra,
            // resized to 100x100, and the web title.
            3, 4 -> {
                //发送
                sendTextView.text = "发送"
                sendTextView.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.preview_ly_image).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.release_ry).visibility = View.GONE
                findViewById<LinearLayout>(R.id.linear_run_share).visibility = View.VISIBLE
                Glide.with(activity)
                        .load(coverUrl)
                        .override(100, 100)
                        .into(findViewById<ImageView>(R.id.share_headerImg))

                findViewById<TextView>(R.id.share_title).text = webTitle
            }

            // Type 5 uses the app share icon from the router preferences instead of cover_item,
            // and loads it only when that setting is non-empty.
            5 -> {
                //发送
                sendTextView.text = "发送"
                sendTextView.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.preview_ly_image).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.release_ry).visibility = View.GONE
                findViewById<LinearLayout>(R.id.linear_run_share).visibility = View.VISIBLE
                if (!TextUtils.isEmpty(PreferenceManager.router.app_share_icon)) {
                    Glide.with(activity)
                            .load(PreferenceManager.router.app_share_icon)
                            .override(100, 100)
                            .into(findViewById<ImageView>(R.id.share_headerImg))
                }
                findViewById<TextView>(R.id.share_title).text = webTitle
            }
            0, 2 -> {
                val drafts = helper.getAllDraftImage()
                // Drafts survive between visits through MomentHelper, so the free slot count
                // starts from what is already stored.
                remainingCount = 3 - drafts.size
                for (i in drafts.indices) {
                    val dfImage = drafts[i]
                    // Each filled slot reveals the next button so the user can add another image.
                    // Draft 0 reveals the second button, draft 1 reveals the third, and the third
                    // slot reveals nothing.
                    if (i == 0) {
                        // This cast throws if the first draft's originpic is null; the later slots
                        // check for null instead.
                        firstImagePath = dfImage.originpic as String
                        if (!TextUtils.isEmpty(firstImagePath)) {
                            firstImageButton.visibility = View.VISIBLE
                            secondImageButton.visibility = View.VISIBLE
                            Glide.with(activity)
                                    .load(firstImagePath)
                                    .into(firstImageButton)
                            imagePaths.add(firstImagePath)
                        }
                    } else if (i == 1) {
                        val path = dfImage.originpic
                        if (null != path && !TextUtils.isEmpty(path)) {
                            Glide.with(activity)
                                    .load(path)
                                    .into(secondImageButton)
                            thirdImageButton.visibility = View.VISIBLE
                            imagePaths.add(path)
                        }

                    } else if (i == 2) {
                        val path = dfImage.originpic
                        if (null != path && !TextUtils.isEmpty(path)) {
                            Glide.with(activity)
                                    .load(path)
                                    .into(thirdImageButton)
                            imagePaths.add(path)
                        }
                    }
                }
                sendTextView.text = "发布"
                sendTextView.visibility = View.VISIBLE
            }
        }

        // Listens on the same action that shareIntent uses, so the receiver gets both the
        // upload-finished signal and this activity's own share-success broadcasts.
        registerReceiver(shareReceiver, IntentFilter(BroadcastActions.postAction))


    }

    /**
     * Creates the gallery listener and config that openGallery passes on. It must run after
     * remainingCount is up to date, because that value is read here when the config is built.
     */
    fun buildGalleryConfig() {
        galleryListener = object : com.yancy.gallerypick.d.a_2 {
            override fun a() {

            }

            // For each path in photoList: decode it, skipping files that fail to decode,
            // downscale, watermark, save as a new file and store it as a draft. Then rebuild
            // imagePaths and the thumbnails from every stored draft.
            override fun a(photoList: List<String>) {
                // Cleared because it is refilled below from all drafts in storage, which include
                // those saved before this batch.
                imagePaths.clear()
                for (i in photoList.indices) {
                    var bitmap = BitmapFactory.decodeFile(photoList[i]) ?: continue
                    // Scales both sides by the square root of the size ratio so the pixel count
                    // shrinks by the full ratio. Example: 2000x1500 at 4 bytes per pixel is
                    // 12,000,000 bytes. The ratio is sqrt(12,000,000 / 2,097,152) ≈ 2.392, giving
                    // 836x627, which is 2,096,688 bytes and just under the cap.
                    if (bitmap.byteCount > maxBytes) {
                        val ratio = sqrt(1.0 * bitmap.byteCount / maxBytes)
                        bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.width / ratio).toInt(), (bitmap.height / ratio).toInt(), true)
                    }
                    val mbitmap = WatermarkBuilder(applicationContext, bitmap)
                            .drawStartTime("")
                    val tempPathName = saveBitmapToFile(mbitmap)
                    // An empty path means saveBitmapToFile failed; no draft is stored for that
                    // image.
                    if (tempPathName.isEmpty()) continue
                    val drImage = DraftImage()
                    drImage.originpic = tempPathName
                    helper.saveImageDragt(drImage)
                }
                val drights = helper.getAllDraftImage()
                // remainingCount is updated before the thumbnails are redrawn, so the next gallery
                // build sees the new capacity. For example, 1 old draft plus 2 new ones leaves 0
                // free slots.
                remainingCount = 3 - drights.size
                sendTextView.isEnabled = true
                // Same slot rule as setupViewByType: draft i goes into button i and reveals button
                // i+1, for at most three slots.
                for (i in drights.indices) {
                    val dmImage = drights[i]
                    val path = dmImage.originpic as String
                    if (i == 0) {
                        secondImageButton.visibility = View.VISIBLE
                        Glide.with(activity)
                                .load(path)
                                .into(firstImageButton)
                        imagePaths.add(path)
                    } else if (i == 1) {
                        thirdImageButton.visibility = View.VISIBLE
                        Glide.with(activity)
                                .load(path)
                                .into(secondImageButton)
                        imagePaths.add(path)
                    } else if (i == 2) {

                        Glide.with(activity)
                                .load(path)
                                .into(thirdImageButton)
                        imagePaths.add(path)
                    }
                }
            }

            override fun b() {

            }

            override fun c() {

            }

            override fun d() {

            }
        }
        // remainingCount is captured when the config is built, so a config built earlier does not
        // see later changes; openGallery rebuilds the config for that reason.
        galleryConfig = com.yancy.gallerypick.c.a_2.a_3()
                .a(GlideImageLoader())
                .a(galleryListener)
                .a(true, remainingCount)
                .a(false)
                .a(false, 1f, 1f, 500, 500)
                .c(false)
                .b("/Gallery/Pictures")
                .a("com.alrevo.run.FileProvider")
                .a()
    }

    /**
     * Handles broadcasts on postAction. Intents carrying sendingProgress are ignored.
     * finishSendingImage=true triggers publishing with the uploaded URLs. A shareSuccess value is
     * reported to the server.
     */
    private val shareReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra(BroadcastActions.sendingProgress) != null) {
                return
            }

            // Swaps the local draft paths for each draft's uploaded url before publishMoment
            // builds the photo post.
            if (intent.getBooleanExtra(BroadcastActions.finishSendingImage, false)) {

                val images = helper.getAllDraftImage()
                val listResult = ArrayList<String>()
                for (i in images) {
                    listResult.add(i.url.toString())
                }
                imagePaths = listResult
                publishMoment()

            } else if (intent.getStringExtra(BroadcastActions.shareSuccess) != null) {
                // The value is "qq" or "weibo", as set by onComplete or onWbShareSuccess.
                val type = intent.getStringExtra(BroadcastActions.shareSuccess)
                val date = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(Date())
                // The request is signed with the MD5 hex digest of type + user token + the current
                // time as 14 digits (yyyyMMddHHmmss), and the same time string is sent alongside
                // it.
                val sign = MD5.hexdigest(type + PreferenceManager.userToken + date)

                val service = api.momentService
                // Both the response and any failure are ignored; the share was already confirmed
                // to the user by a toast.
                service.PostOutsideShare(type, date, sign, null).enqueue(object : Callback<Resp<String>> {
                    override fun onResponse(call: Call<Resp<String>>, response: Response<Resp<String>>) {
                    }

                    override fun onFailure(call: Call<Resp<String>>, t: Throwable) {
                    }
                })
            }
        }
    }


    /**
     * First step of a type 0 or 2 post. It asks the server for moment upload credentials, then
     * hands the draft upload to UploadService; publishing continues in shareReceiver when
     * finishSendingImage arrives. With no images, it shows a toast saying text-only content cannot
     * be sent.
     */
    private fun uploadImages() {
        if (imagePaths.size > 0) {
            // The file name is unique per call because it embeds the current millisecond time.
            val file_name = "android-" + System.currentTimeMillis() + ".jpg"
            api.momentService
                    .GetImageUpload("moment", file_name)
                    .enqueue(object : Callback<Resp<Moment.UploadImageResult>> {
                        override fun onFailure(call: Call<Resp<Moment.UploadImageResult>>, t: Throwable) {
                            CommonUtils.logError(t, className)
                        }

                        override fun onResponse(call: Call<Resp<Moment.UploadImageResult>>, response: Response<Resp<Moment.UploadImageResult>>) {
                            // Only a successful HTTP response with code 1 and non-null data starts
                            // the upload. A failed request is only logged and shows no message.
                            if (null != response && response.isSuccessful) {
                                if (1 == response.body()!!.code && null != response.body()?.data) {
                                    val dsource = response.body()!!.data
                                    // The loading dialog appears only after the credentials
                                    // arrive, and send is disabled so a second tap cannot start
                                    // another upload.
                                    showLoading("图片上传中…")
                                    sendTextView.isEnabled = false
                                    // Passes the api key, bucket and directory from the server,
                                    // and names finishSendingImage as the upload type that the
                                    // receiver waits for.
                                    val uploadIntent = Intent(this@PreReleaseActivity, UploadService::class.java)
                                    uploadIntent.putExtra(UploadService.getTaskTypeKey(), UploadService.getTaskDraft())
                                    uploadIntent.putExtra(UploadService.getUploadTypeKey(), BroadcastActions.finishSendingImage)
                                    uploadIntent.putExtra(UploadService.getApiKeyKey(), dsource!!.api_key)
                                    uploadIntent.putExtra(UploadService.getBucketKey(), dsource.bucket)
                                    uploadIntent.putExtra(UploadService.getUploadDirKey(), dsource.dir)
                                    startService(uploadIntent)
                                } else {
                                    hideLoading()
                                    handleApiError(response.body())
                                }
                            } else {
                                hideLoading()
                                showToast(getString(R.string.txt_api_error))
                            }
                        }
                    })
        } else {
            showToast("不能发送纯文字内容")
        }
    }


    /**
     * Builds the request body for the current type from the trimmed text in release_edit, then
     * posts it. On success it hides loading and opens MomentsActivity; on a server error code it
     * passes the body to handleApiError.
     */
    private fun publishMoment() {
        val contentView = findViewById<EditText>(R.id.release_edit)
        // Trimmed text may be empty; only uploadImages blocks posts without images, and only for
        // types 0 and 2.
        content = contentView.text.toString().trim()
        when (type) {
            1 -> {
                // A forward is posted with mtype 2 and the forwarded moment's id.
                val remoment = Photo.remessage()
                remoment.content = content
                remoment.moment_id = moment.id
                remoment.mtype = 2
                api.momentService.SendReMoments(remoment).enqueue(object : Callback<Resp<Moment>> {
                    override fun onResponse(call: Call<Resp<Moment>>, response: Response<Resp<Moment>>) {
                        if (null != response && response.isSuccessful) {
                            if (1 == response.body()?.code && null != response.body()?.data) {
                                hideLoading()
                                val intent = Intent(baseContext, MomentsActivity::class.java)
                                // CLEAR_TOP returns to an existing MomentsActivity, and this
                                // branch does not call finish.
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                startActivity(intent)
                            } else {
                                hideLoading()
                                handleApiError(response.body())
                            }
                        } else {
                            hideLoading()
                        }
                    }

                    override fun onFailure(call: Call<Resp<Moment>>, t: Throwable) {
                        CommonUtils.logError(t, className)
                        hideLoading()
                    }
                })
            }

            5 -> {
                // A run-record share uses mtype 5 and carries the same statistics sentence that
                // onClick builds for abstractContent.
                val runMoment = Photo.RunRecord()
                runMoment.title = webTitle
                runMoment.content = content
                runMoment.share_url = shareUrl
                runMoment.mtype = 5
                val homeDetail = PreferenceManager.getHome()
                // The sentence embeds total_run_times and total_mileage_str from the stored home
                // data.
                runMoment.share_content = "我已经微马了" + homeDetail.total_run_times + "次，\n总计运动了" + homeDetail.total_mileage_str + "公里哦！"

                api.momentService.SendRunRecordMoments(runMoment).enqueue(object : Callback<Resp<Moment>> {
                    override fun onResponse(call: Call<Resp<Moment>>, response: Response<Resp<Moment>>) {
                        if (null != response && response.isSuccessful) {
                            if (1 == response.body()?.code && null != response.body()?.data) {
                                hideLoading()
                                val intent = Intent(baseContext, MomentsActivity::class.java)
                                startActivity(intent)
                                finish()
                            } else {
                                hideLoading()
                                handleApiError(response.body())
                            }
                        } else {
                            hideLoading()
                        }
                    }

                    override fun onFailure(call: Call<Resp<Moment>>, t: Throwable) {
                        CommonUtils.logError(t, className)
                        hideLoading()
                    }
                })
            }

            // An event share uses mtype 3. The event id is read from the intent at publish time
            // and keeps its previous value, or "", when the extra is absent.
            3 -> {
                val intentData = intent
                CommonUtils.logMessage(intentData.extras.toString(), className)
                val officialEvent = Photo.Event()
                officialEvent.content = content
                officialEvent.mtype = 3

                if (intent.getStringExtra("official_event_id") != null) {
                    officialEventId = intent.getStringExtra("official_event_id")
                }
                officialEvent.official_event_id = officialEventId
                officialEvent.share_url = shareUrl

                CommonUtils.logMessage(officialEvent.toString(), className)
                api.momentService.SendEventMoments(officialEvent).enqueue(object : Callback<Resp<Moment>> {
                    override fun onResponse(call: Call<Resp<Moment>>, response: Response<Resp<Moment>>) {
                        if (null != response && response.isSuccessful) {
                            if (1 == response.body()?.code && null != response.body()?.data) {
                                hideLoading()
                                val intent = Intent(baseContext, MomentsActivity::class.java)
                                startActivity(intent)
                                finish()
                            } else {
                                hideLoading()
                                handleApiError(response.body())
                            }
                        } else {
                            hideLoading()
                        }
                    }

                    override fun onFailure(call: Call<Resp<Moment>>, t: Throwable) {
                        CommonUtils.logError(t, className)
                        hideLoading()
                    }
                })
            }

            // Same as type 3 but for news: mtype 4 with official_news_id.
            4 -> {
                val officialIntent = intent
                CommonUtils.logMessage(officialIntent.extras.toString(), className)
                val officialNews = Photo.News()
                officialNews.content = content
                officialNews.mtype = 4

                if (intent.getStringExtra("official_news_id") != null) {
                    officialNewsId = intent.getStringExtra("official_news_id")
                }
                officialNews.official_news_id = officialNewsId
                officialNews.share_url = shareUrl
                api.momentService.SendNewsMoments(officialNews).enqueue(object : Callback<Resp<Moment>> {
                    override fun onResponse(call: Call<Resp<Moment>>, response: Response<Resp<Moment>>) {
                        if (null != response && response.isSuccessful) {
                            if (1 == response.body()?.code && null != response.body()?.data) {
                                hideLoading()
                                val intent = Intent(baseContext, MomentsActivity::class.java)
                                startActivity(intent)
                                finish()
                            } else {
                                hideLoading()
                                handleApiError(response.body())
                            }
                        } else {
                            hideLoading()
                        }
                    }

                    override fun onFailure(call: Call<Resp<Moment>>, t: Throwable) {
                        CommonUtils.logError(t, className)
                        hideLoading()
                    }
                })
            }

            // The photo post is sent with mtype 0 for both types 0 and 2; by this point imagePaths
            // holds the uploaded URLs set by shareReceiver.
            0, 2 -> {
                val photo = Photo.photo()
                photo.content = content
                photo.image_urls = imagePaths
                photo.mtype = 0
                api.momentService.SendMoments(photo).enqueue(object : Callback<Resp<Moment>> {
                    override fun onResponse(call: Call<Resp<Moment>>, response: Response<Resp<Moment>>) {
                        if (null != response && response.isSuccessful) {
                            if (1 == response.body()?.code && null != response.body()?.data) {
                                // Drafts are cleared only after a successful post, so a failed
                                // post keeps them for another try.
                                helper.deleteAllImage()
                                hideLoading()
                                // Only type 0 navigates to MomentsActivity; type 2 just closes
                                // this screen.
                                if (type == 0) {
                                    val intent = Intent(baseContext, MomentsActivity::class.java)
                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    startActivity(intent)
                                }
                                finish()
                            } else {
                                hideLoading()
                                handleApiError(response.body())
                            }
                        } else {
                            hideLoading()
                        }
                    }

                    override fun onFailure(call: Call<Resp<Moment>>, t: Throwable) {
                        CommonUtils.logError(t, className)
                        hideLoading()
                    }
                })
            }
        }
    }

    /**
     * Dismisses any previous dialog before creating a new one, so at most one dialog from this
     * method is showing. The text argument is not passed to the dialog.
     */
    fun showLoading(text: String) {
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }

        loadingDialog = LoadingDialog2(this)
        loadingDialog!!.show()
    }

    /**
     * Pairs with the registerReceiver in setupViewByType. hideLoading also dismisses any dialog
     * still showing so it does not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(shareReceiver)
        hideLoading()
    }

    /**
     * Dismisses but keeps the reference; showLoading replaces it later. It does nothing while no
     * dialog has been created.
     */
    fun hideLoading() {
        loadingDialog?.dismiss()
    }


    /**
     * Toggles the capture/album popup. When it is hidden, the background is shown and the panel
     * slides up from one panel-height below over 100 ms. When it is already visible, only the
     * background is hidden.
     */
    private fun showCapturePopup() {
        if (popupLayout.visibility == View.GONE) {
            popupBackground.visibility = View.VISIBLE
            popupBackground.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    hidePopupLayout()
                }
            })

            val translateAnimation = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f
            )
            translateAnimation.setDuration(100)

            popupLayout.visibility = View.VISIBLE
            popupLayout.startAnimation(translateAnimation)
            // The listeners are reattached on every show. Each one hides the popup first, then
            // either requests the needed permission or proceeds straight to the camera or the
            // gallery.
            captureButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    hidePopupLayout()
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity,
                                arrayOf(Manifest.permission.CAMERA),
                                CAMERA_PERMISSION_REQUEST)
                    } else {
                        captureImage()
                    }
                }
            })

            // The gallery path is gated on WRITE_EXTERNAL_STORAGE rather than on a read
            // permission.
            albumButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    hidePopupLayout()
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity,
                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                STORAGE_PERMISSION_REQUEST)
                    } else {
                        openGallery()
                    }
                }
            })

        } else {
            popupBackground.visibility = View.GONE
        }

    }

    /**
     * Only logs which WeChat scene was used after a successful share, 0 for the session and 1 for
     * the timeline; nothing else changes.
     */
    override fun onResume() {
        super.onResume()
        if (WXEntryActivity.isShareSuccess) {
            when (WXEntryActivity.scene) {
                0 -> CommonUtils.logMessage("SendMessageToWX.Req.WXSceneSession", className)
                1 -> CommonUtils.logMessage("SendMessageToWX.Req.WXSceneTimeline", className)
            }
        }

    }


    /**
     * Slides the panel down by its own height. The panel and background are set to GONE only in
     * onAnimationEnd, so the panel stays visible while it animates. If the panel is already
     * hidden, only the background is cleared.
     */
    private fun hidePopupLayout() {
        if (popupLayout.visibility == View.VISIBLE) {
            val translateAnimation = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f
            )
            translateAnimation.setDuration(100)
            translateAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    popupLayout.visibility = View.GONE
                    if (popupBackground.visibility == View.VISIBLE) {
                        popupBackground.visibility = View.GONE
                    }
                }

                override fun onAnimationRepeat(animation: Animation?) {

                }
            })
            popupLayout.startAnimation(translateAnimation)
        } else {
            popupBackground.visibility = View.GONE
        }
    }

    /**
     * Creates a new target file, then launches the camera with that file as EXTRA_OUTPUT; the
     * photo is processed in onActivityResult under CAMERA_REQUEST.
     */
    private fun captureImage() {
        photoFile = PhotoFiles.createPhotoFile(activity)
        val cameraIntent = Intent()
        cameraIntent.action = MediaStore.ACTION_IMAGE_CAPTURE
        cameraIntent.addCategory(Intent.CATEGORY_DEFAULT)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    this,
                    applicationContext.packageName + ".FileProvider",
                    photoFile
            ))
        } else {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
        }
        startActivityForResult(cameraIntent, CAMERA_REQUEST)
    }

    /**
     * Rebuilds the config on every call so that the current remainingCount and a fresh listener
     * are used.
     */
    fun openGallery() {
        buildGalleryConfig()
        com.yancy.gallerypick.c.b_2.a().a(galleryConfig).a(this)
    }

    /**
     * The body runs unless this is an OK gallery result with data; that case has no handling here.
     * Inside it handles an OK camera result, result code 203 from any request, and QQ results
     * forwarded to Tencent with this activity as the IUiListener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != GALLERY_REQUEST || resultCode != RESULT_OK || data == null) {
            if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
                // If the camera did not write the file, nothing is added. A file that fails to
                // decode also ends the method without adding a draft.
                if (photoFile.exists()) {
                    val draftImage = DraftImage()
                    var bitmap = BitmapFactory.decodeFile(photoFile.path) ?: return
                    if (bitmap.byteCount > maxBytes) {
                        val ratio = sqrt(1.0 * bitmap.byteCount / maxBytes)
                        bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.width / ratio).toInt(), (bitmap.height / ratio).toInt(), true)
                    }
                    // Camera photos are watermarked with createCardBitmap, whereas the gallery
                    // listener uses drawStartTime.
                    val mbitmap = WatermarkBuilder(applicationContext, bitmap)
                            .createCardBitmap("", "", "", 0, null)
                    val tempPathName = saveBitmapToFile(mbitmap)
                    if (tempPathName.isEmpty()) return
                    draftImage.originpic = tempPathName
                    helper.saveImageDragt(draftImage)
                    val drights = helper.getAllDraftImage()
                    remainingCount = 3 - drights.size
                    addPreviewImage(tempPathName)
                    // The new image goes into the slot tapped last; the reset means a later result
                    // without a fresh tap shows no thumbnail.
                    selectPoint = -1
                }
            } else if (resultCode == 203) {
                val images = helper.getAllDraftImage()
                val originPaths = images.map { it.originpic!! }
                imagePaths = originPaths as ArrayList<String>
                remainingCount = 3 - images.size
                // With no drafts left, the first button shows the add icon and send is disabled
                // until an image is added again.
                if (originPaths.size == 0) {
                    firstImageButton.setImageResource(R.drawable.ic_action_new)
                    sendTextView.isEnabled = false
                    firstImagePath = ""
                } else {
                    firstImagePath = originPaths.get(0)
                }
                // The second and third slots are reset to hidden add icons first, then revealed by
                // the loop. For example, 2 drafts show the images in slots 1 and 2 and reveal slot
                // 3 as an empty add button.
                secondImageButton.visibility = View.GONE
                thirdImageButton.visibility = View.GONE
                secondImageButton.setImageResource(R.drawable.ic_action_new)
                thirdImageButton.setImageResource(R.drawable.ic_action_new)
                for (i in 0..originPaths.size - 1) {

                    val path = originPaths[i]

                    if (i == 0) {

                        secondImageButton.visibility = View.VISIBLE
                        Glide.with(activity)
                                .load(path)
                                .into(firstImageButton)

                    } else if (i == 1) {
                        secondImageButton.visibility = View.VISIBLE
                        thirdImageButton.visibility = View.VISIBLE
                        Glide.with(activity)
                                .load(path)
                                .into(secondImageButton)

                    } else if (i == 2) {
                        thirdImageButton.visibility = View.VISIBLE
                        Glide.with(activity)
                                .load(path)
                                .into(thirdImageButton)
                    }
                }
            } else if (requestCode == 10104) {
                //qq请求响应
                Tencent.onActivityResultData(requestCode, resultCode, data, this)
            }
        }
    }


    /**
     * Writes the bitmap as PNG into a new file from PhotoFiles and returns that file's path, or ""
     * if the file cannot be opened or compress reports failure. Callers use the empty string to
     * detect failure.
     */
    fun saveBitmapToFile(mbitmap: Bitmap): String {
        val imageFile = PhotoFiles.createPhotoFile(activity)
        if (imageFile.exists()) {
            imageFile.delete()
        }
        try {
            // use closes the stream even when the block returns early with "".
            FileOutputStream(imageFile).use { fos ->
                val saved = mbitmap.compress(Bitmap.CompressFormat.PNG, 90, fos)
                fos.flush()
                if (!saved) return ""
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return ""
        } catch (e: IOException) {
            e.printStackTrace()
            return ""
        }

        return imageFile.path
    }

    /**
     * Shows a newly saved image in the slot given by selectPoint, reveals the next slot and
     * appends the path to imagePaths. With selectPoint -1 it only re-enables send.
     */
    private fun addPreviewImage(tempPathName: String) {
        sendTextView.isEnabled = true
        when (selectPoint) {
            0 -> {
                secondImageButton.visibility = View.VISIBLE
                Glide.with(activity)
                        .load(tempPathName)
                        .into(firstImageButton)
                imagePaths.add(tempPathName)

            }
            1 -> {
                thirdImageButton.visibility = View.VISIBLE
                Glide.with(activity)
                        .load(tempPathName)
                        .into(secondImageButton)
                imagePaths.add(tempPathName)
            }

            2 -> {
                Glide.with(activity)
                        .load(tempPathName)
                        .into(thirdImageButton)
                imagePaths.add(tempPathName)
            }
        }
    }

    /**
     * Single handler for the thumbnail, send and share buttons. Share paths split by type: types 0
     * and 2 share the first local image, types 3, 4 and 5 share a link card, and the remaining
     * types load firstImagePath as a bitmap and share that.
     */
    override fun onClick(v: View) {
        // For type 5, the share text and cover are rebuilt from current preferences before every
        // tap, replacing the intent values.
        if (type == 5) {
            val homeDetail = PreferenceManager.getHome()
            abstractContent = "我已经微马了" + homeDetail.total_run_times + "次，\n总计运动了" + homeDetail.total_mileage_str + "公里哦！"
            coverUrl = PreferenceManager.router.app_share_icon
        }

        when (v.id) {
            R.id.release_ib_1 -> {
                // A tapped slot that already holds an image opens the pager at that index. A tap
                // on an empty slot records the slot and opens the capture popup.
                selectPoint = 0
                if (imagePaths.size > 0) {
                    openImagePager(selectPoint, imagePaths, imagePaths[selectPoint])
                } else {
                    showCapturePopup()
                }
            }
            R.id.release_ib_2 -> {
                selectPoint = 1
                if (imagePaths.size > 1) {
                    openImagePager(selectPoint, imagePaths, imagePaths[selectPoint])
                } else {
                    showCapturePopup()
                }
            }
            R.id.release_ib_3 -> {
                selectPoint = 2
                if (imagePaths.size > 2) {
                    openImagePager(selectPoint, imagePaths, imagePaths[selectPoint])
                } else {
                    showCapturePopup()
                }
            }
            // Types 0 and 2 must upload their images before posting; every other type posts at
            // once.
            R.id.release_tv_send//上传动态
            -> if (type == 0 || type == 2) {
                uploadImages()
            } else {
                publishMoment()
            }
            // An image share to QQ is used whenever firstImagePath is set. Otherwise only types 3,
            // 4 and 5 share the link, with this activity as the listener for the result.
            R.id.release_ib_qq -> {
                if (!TextUtils.isEmpty(firstImagePath)) {
                    ShareHelper(activity, ShareHelper.getQzoneType(), firstImagePath, null, activity)
                } else {
                    if (type == 3 || type == 4 || type == 5) {
                        WebShareHelper(this, this).shareToQQ(urlData, webTitle, abstractContent, coverUrl)
                    }
                }
            }
            R.id.release_ib_sina -> {
                // A new handler is created and registered on each tap; it is kept in the field so
                // onNewIntent can pass the Weibo result back to it.
                shareHandler = WbShareHandler(this)
                shareHandler!!.registerApp()
                if (type == 0 || type == 2) {
                    if (!TextUtils.isEmpty(firstImagePath)) {
                        ShareHelper(activity, ShareHelper.getWeiboType(), firstImagePath, shareHandler, null)
                    }
                } else {
                    if (type == 3 || type == 4 || type == 5) {
                        // Types 3, 4 and 5 load the cover as a 100x100 bitmap first, because the
                        // Weibo web share needs it as the thumbnail.
                        Glide.with(activity)
                                .load(coverUrl)
                                .asBitmap()
                                .override(100, 100)
                                .into(object : SimpleTarget<Bitmap>() {
                                    override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
                                        // Type 5 shares only the URL and title as text, and the
                                        // loaded bitmap goes unused.
                                        if (type != null && type == 5) {

                                            WebShareHelper(this@PreReleaseActivity, null).shareTextToWeibo(shareHandler!!, urlData, webTitle)
                                        } else {
                                            WebShareHelper(this@PreReleaseActivity, null).shareToWeibo(shareHandler!!, urlData, webTitle, abstractContent, resource, "#")
                                        }
                                    }
                                })
                    } else {
                        // Here firstImagePath may be a remote URL, as for type 1, so the image is
                        // loaded and saved to a local file before sharing.
                        Glide.with(activity)
                                .load(firstImagePath)
                                .asBitmap()
                                .into(object : SimpleTarget<Bitmap>() {
                                    override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
                                        ShareHelper(activity, ShareHelper.getWeiboType(), saveBitmapToFile(resource), shareHandler, null)
                                    }
                                })
                    }
                }
            }
            R.id.release_ib_wechat -> {
                // The WeChat button uses the moments share type for images and scene 1, the value
                // onResume logs as WXSceneTimeline, for links.
                if (type == 0 || type == 2) {
                    if (!TextUtils.isEmpty(firstImagePath)) {
                        ShareHelper(activity, ShareHelper.getWechatMomentsType(), firstImagePath, null, null)
                    }

                } else {
                    if (type == 3 || type == 4 || type == 5) {

                        Glide.with(activity)
                                .load(coverUrl)
                                .asBitmap()
                                .into(object : SimpleTarget<Bitmap>() {
                                    override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {

                                        WebShareHelper(applicationContext, null).shareByScene(1, urlData, webTitle, abstractContent, resource)
                                    }
                                })

                    } else {
                        Glide.with(activity)
                                .load(firstImagePath)
                                .asBitmap()
                                .into(object : SimpleTarget<Bitmap>() {
                                    override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
                                        ShareHelper(activity, ShareHelper.getWechatMomentsType(), saveBitmapToFile(resource), null, null)
                                    }
                                })
                    }
                }
            }
            R.id.release_ib_circle -> {
                // The circle button uses the plain WeChat type for images and scene 0, the value
                // onResume logs as WXSceneSession, for links.
                if (type == 0 || type == 2) {
                    if (!TextUtils.isEmpty(firstImagePath)) {
                        ShareHelper(activity, ShareHelper.getWechatType(), firstImagePath, null, null)
                    }

                } else {
                    if (type == 3 || type == 4 || type == 5) {
                        Glide.with(activity)
                                .load(coverUrl)
                                .asBitmap()
                                .into(object : SimpleTarget<Bitmap>() {
                                    override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
                                        WebShareHelper(applicationContext, null).shareByScene(0, urlData, webTitle, abstractContent, resource)
                                    }
                                })
                    } else {
                        Glide.with(activity)
                                .load(firstImagePath)
                                .asBitmap()
                                .into(object : SimpleTarget<Bitmap>() {
                                    override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) {
                                        ShareHelper(activity, ShareHelper.getWechatType(), saveBitmapToFile(resource), null, null)
                                    }
                                })
                    }
                }
            }
        }
    }


    /**
     * Opens ImagePagerActivity in edit mode at index i with a copy of the list. After an edit,
     * onActivityResult reacts to result code 203 by redrawing the slots from the stored drafts.
     */
    fun openImagePager(i: Int, imgUrls: List<String>, editPath: String) {
        //1,查看
        val intent = Intent(applicationContext, ImagePagerActivity::class.java)
        intent.putStringArrayListExtra(ImagePagerActivity.KEY_IMG_URLS, ArrayList(imgUrls))
        intent.putExtra(ImagePagerActivity.KEY_POSITION, i)
        intent.putExtra(ImagePagerActivity.KEY_IS_EDIT, true)

        intent.putExtra(ImagePagerActivity.KEY_EDIT_PATH, editPath)

        startActivityForResult(intent, 202)

    }

    /**
     * Passes the Weibo share result to shareHandler. This relies on a Weibo button tap having
     * created the handler first.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        shareHandler!!.doResultIntent(intent, this)
    }

    /**
     * A QQ error and a QQ cancel both show the same failure toast.
     */
    override fun onError(uiError: UiError) {
        showToast("分享失败")

    }

    override fun onCancel() {
        showToast("分享失败")
    }

    /**
     * A successful QQ share is also broadcast as "qq", so shareReceiver reports it to the server.
     */
    override fun onComplete(o: Any?) {
        showToast("分享成功")
        shareIntent.putExtra(BroadcastActions.shareSuccess, "qq")
        sendBroadcast(shareIntent)
    }

    override fun onWbShareFail() {
        showToast("分享失败")
    }

    override fun onWbShareCancel() {
        showToast("取消分享")
    }

    /**
     * A successful Weibo share is broadcast as "weibo" on the same intent and reported the same
     * way.
     */
    override fun onWbShareSuccess() {
        showToast("分享成功")
        shareIntent.putExtra(BroadcastActions.shareSuccess, "weibo")
        sendBroadcast(shareIntent)
    }

    companion object {
        private var TYPE_EXTRA_KEY = "type"
        private val PHOTO_TYPE = "photo"
        /**
         * The permission request codes and the activity request codes are separate channels, so
         * GALLERY_REQUEST and CAMERA_PERMISSION_REQUEST can both be 1.
         */
        private val CAMERA_PERMISSION_REQUEST = 1
        private val STORAGE_PERMISSION_REQUEST = 2
        private val GALLERY_REQUEST = 1
        private val CAMERA_REQUEST = 2

        /**
         * Callers launching this screen use this key for the type extra that setupViewByType
         * reads.
         */
        val typeKey: String
            get() = TYPE_EXTRA_KEY

        val photoKey: String
            get() = PHOTO_TYPE
    }
}
