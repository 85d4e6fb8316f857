/*
 * Shows a share card for a finished sports project and sends a snapshot of that card to local
 * storage, WeChat, Weibo or QQ. onCreate sets up the toolbar, reads the project from the intent,
 * fills the card with the project name, time range and the current user's avatar and nickname,
 * then wires up the five buttons. Each export first renders the card view into a bitmap laid over
 * the main background color, and the QQ path writes that bitmap to a file and shares its path.
 * Weibo results come back through onNewIntent and the WbShareCallback methods, QQ results through
 * onActivityResult and the IUiListener methods, and each result ends in a toast.
 */
package com.alrevo.run.sportplan.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.share.WbShareCallback
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.sportplan.model.bean.SportsTable
import com.alrevo.run.util.BitmapUtil
import com.alrevo.run.util.CircleCropTransformation
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.FileUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.RoundImageView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Acts as both the Weibo share callback and the QQ UI listener, so one instance receives the
 * results of both SDKs.
 */
class SportsProjectShareActivity : BaseActivity(), WbShareCallback, IUiListener {

    /**
     * Both scenes are passed to shareBitmapToWx, which maps any value other than the session scene
     * to the timeline.
     */
    private val sessionScene = SendMessageToWX.Req.WXSceneSession
    private val momentScene = SendMessageToWX.Req.WXSceneTimeline
    /**
     * Set once in loadSportsProject; the views read it through safe calls.
     */
    private var sportsProject: SportsTable.SportsProject? = null
    /**
     * Stays null until the first Weibo share, so onNewIntent forwards results only after
     * shareBitmapToWeibo has run.
     */
    private var weiboHandler: WbShareHandler? = null
    /**
     * The order matters: populateViews reads sportsProject, so loadSportsProject must run before
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sports_project_share)
        setupShareToolbar()
        loadSportsProject()
        populateViews()
        setupClickListeners()
    }

    /**
     * Every button snapshots the same CardView container, so all channels share the same image.
     */
    private fun setupClickListeners() {
        findViewById<LinearLayout>(R.id.activity_sports_project_share_download).setOnClickListener {
            // The file name is the formatted current time, and the snapshot is written only in the
            // branch where that text is non-empty.
            var time: String? = CommonUtils.formatDateTime(System.currentTimeMillis())
            if (TextUtils.isEmpty(time)) {
                time = SystemClock.currentThreadTimeMillis().toString()
            } else {
                val externalStorageDirectory = Environment.getExternalStorageDirectory()

                saveBitmapToFile(externalStorageDirectory.absolutePath + "/" + time + ".jpg", true,
                        findViewById<CardView>(R.id.activity_sports_project_share_container))
            }
        }
        // The friend-session and moments buttons differ only in the scene constant they pass.
        findViewById<LinearLayout>(R.id.activity_sports_project_share_wx).setOnClickListener { shareBitmapToWx(sessionScene, findViewById<CardView>(R.id.activity_sports_project_share_container)) }
        findViewById<LinearLayout>(R.id.activity_sports_project_share_moment).setOnClickListener {
            shareBitmapToWx(momentScene, findViewById<CardView>(R.id.activity_sports_project_share_container)) }
        findViewById<LinearLayout>(R.id.activity_sports_project_share_sina).setOnClickListener { shareBitmapToWeibo(findViewById<CardView>(R.id.activity_sports_project_share_container)) }
        findViewById<LinearLayout>(R.id.activity_sports_project_share_qq).setOnClickListener { shareBitmapToQq(findViewById<CardView>(R.id.activity_sports_project_share_container)) }
    }

    private fun loadSportsProject() {
        // The project arrives as a serializable extra under the key "DATA".
        sportsProject = intent.getSerializableExtra("DATA") as SportsTable.SportsProject
        if (sportsProject == null) finish()
    }

    /**
     * Hides the default title and makes the navigation icon act as back.
     */
    private fun setupShareToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        StatusBarUtil.setLightStatusBarMode(this)
    }


    /**
     * The time line joins the begin and end strings with a dash, and the goal text wraps the
     * project name in a congratulation message.
     */
    private fun populateViews() {
        findViewById<TextView>(R.id.tv_title).text = sportsProject?.name
        // Loads the stored user's avatar as a circle-cropped bitmap, with the default head image
        // shown while loading and on failure.
        Glide.with(this)
                .load(PreferenceManager.getUser().avatar)
                .asBitmap()
                .placeholder(R.drawable.system_head)
                .error(R.drawable.system_head)
                .transform(CircleCropTransformation(this))
                .into(findViewById<View>(R.id.activity_sports_project_share_avatar) as RoundImageView)
        findViewById<TextView>(R.id.activity_sports_project_share_name).text = PreferenceManager.getUser().nick_name
        findViewById<TextView>(R.id.activity_sports_project_share_time).text = "${sportsProject?.begin_time_str}-${sportsProject?.end_time_str}"
        findViewById<TextView>(R.id.activity_sports_project_share_goal).text = "恭喜你，完成了\n“${sportsProject?.name}”"
    }

    /**
     * Writes the composed card snapshot to path, replacing any existing file, and returns nothing;
     * isShowMsg controls only the success toast.
     */
    private fun saveBitmapToFile(path: String, isShowMsg: Boolean, container: CardView?) {
        // The cache is copied before it is switched off, because switching it off releases the
        // cached bitmap.
        container?.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(container?.drawingCache)
        container?.isDrawingCacheEnabled = false
        // A fresh ARGB_8888 canvas of the same size is filled with bg_main_v2 and the snapshot is
        // drawn on top, so transparent pixels come out in that color.
        val newBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height,
                Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBitmap)
        val paint = Paint()
        paint.color = resources.getColor(R.color.bg_main_v2)
        canvas.drawRect(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat(), paint)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        val file = File(path)
        // Deleting first means a name collision overwrites the older image instead of appending to
        // it.
        if (file.exists()) {
            file.delete()
        }
        try {
            val out = FileOutputStream(path)
            // The media-scanner broadcast tells the system gallery about the new file.
            out.use {
                if (newBitmap != null) {
                    newBitmap.compress(Bitmap.CompressFormat.PNG, 90, out)
                    out.flush()
                    out.close()
                    if (isShowMsg) this.showMessageToast("保存至本地成功")
                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(file)))
                }
            }
        } catch (e: IOException) {
        }
        // An IOException skips the toast and the broadcast, but both bitmaps are still recycled.
        recycleBitmap(bitmap)
        recycleBitmap(newBitmap)
    }

    /**
     * Already-recycled bitmaps are skipped, so passing the same bitmap twice does no harm;
     * System.gc only requests a collection.
     */
    private fun recycleBitmap(bitmap: Bitmap?) {
        bitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
                System.gc()
            }
        }
    }

    /**
     * Builds the same composed bitmap as saveBitmapToFile, then sends it with a thumbnail that
     * BitmapUtil derives from it.
     */
    private fun shareBitmapToWx(scene: Int, container: CardView?) {
        container?.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(container?.drawingCache)
        container?.isDrawingCacheEnabled = false

        val newBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height,
                Bitmap.Config.ARGB_8888)

        val canvas = Canvas(newBitmap)
        val paint = Paint()
        paint.color = resources.getColor(R.color.bg_main_v2)
        canvas.drawRect(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat(), paint)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        val thumb = BitmapUtil.compressToSize(newBitmap, 20.0)
        val app_id = "YOUR_WECHAT_APP_ID"
        val api = WXAPIFactory.createWXAPI(this, app_id)
        // When WeChat is missing, only a toast is shown, but the bitmaps are still recycled below.
        if (!api.isWXAppInstalled) {
            this.showMessageToast("你还没有安装微信！")
        } else {
            val imageObject = WXImageObject(newBitmap)
            val mediaMessage = WXMediaMessage()
            mediaMessage.mediaObject = imageObject
            mediaMessage.thumbData = FileUtils.bitmapToBytes(thumb)//设置所帖缩略图
            val req = SendMessageToWX.Req()
            // The current time in milliseconds gives each request its own transaction id.
            req.transaction = System.currentTimeMillis().toString()
            req.message = mediaMessage
            if (scene == SendMessageToWX.Req.WXSceneSession)
                req.scene = SendMessageToWX.Req.WXSceneSession//分享到好友会话
            else req.scene = SendMessageToWX.Req.WXSceneTimeline//分享到朋友圈
            api.sendReq(req)
        }
        recycleBitmap(thumb)
        recycleBitmap(bitmap)
        recycleBitmap(newBitmap)
    }

    /**
     * The Weibo SDK returns the share result as a new intent, and doResultIntent routes it to the
     * onWbShare callbacks.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        weiboHandler?.doResultIntent(intent, this)
    }

    /**
     * Checks for the Weibo app before any bitmap work, so nothing is rendered when it is absent.
     */
    private fun shareBitmapToWeibo(container: CardView?) {
        if (!isWeiboInstalled(this)) {
            showMessageToast("你还没有安装微博！")
            return
        }
        container?.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(container?.drawingCache)
        container?.isDrawingCacheEnabled = false
        val newBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height,
                Bitmap.Config.ARGB_8888)

        val canvas = Canvas(newBitmap)
        val paint = Paint()
        paint.color = resources.getColor(R.color.bg_main_v2)
        canvas.drawRect(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat(), paint)
        canvas.drawBitmap(bitmap, 0f, 0f, null)

        // A new handler is created and registered on every share and replaces the one used by
        // onNewIntent.
        weiboHandler = WbShareHandler(this)
        weiboHandler?.registerApp()
        val msg = WeiboMultiMessage()
        var textObject = ImageObject()
        textObject.description = "飞鹿飞鹿，健康加码!"
        // temp stays the same object as newBitmap unless scaling happens; recycleBitmap then skips
        // it the second time.
        var temp: Bitmap = newBitmap

        // 图片超过 2MB 时按比例缩小
        if (newBitmap.byteCount > 2 * 1024 * 1024) {
            // Scaling both sides by the square root of the size ratio brings the pixel bytes to
            // about 2 MB; for example, 1080x1920 at 4 bytes is 8,294,400 bytes, the factor is
            // sqrt(3.955) ≈ 1.989, and the result is 543x965 = 2,095,980 bytes.
            val beishu = Math.sqrt((1 * newBitmap.byteCount / (2 * 1024 * 1024).toDouble()))
            temp = Bitmap.createScaledBitmap(newBitmap, (newBitmap.width / beishu).toInt(),
                    (newBitmap.height / beishu).toInt(), true)
        }
        textObject.setImageObject(temp)
        msg.mediaObject = textObject
        weiboHandler?.shareMessage(msg, false)
        recycleBitmap(newBitmap)
        recycleBitmap(bitmap)
        recycleBitmap(temp)
    }

    /**
     * Scans every installed package for the Weibo package name, returning true on the first match
     * and false if there is none.
     */
    private fun isWeiboInstalled(context: Context): Boolean {
        val packages = context.packageManager.getInstalledPackages(0)
        if (packages != null) {
            val result = ArrayList<PackageInfo>()
            packages.filterTo(result, { it.packageName.equals("com.sina.weibo") })
            for (packageinfo in result) {
                return true
            }
        }
        return false
    }

    /**
     * Saves the snapshot without a toast first, because QQ shares it by local file path, not by
     * bitmap.
     */
    private fun shareBitmapToQq(container: CardView?) {
        var time: String? = CommonUtils.formatDateTime(System.currentTimeMillis())
        if (TextUtils.isEmpty(time)) {
            time = SystemClock.currentThreadTimeMillis().toString() + ".jpg"
        }
        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        saveBitmapToFile(externalStorageDirectory.absolutePath + "/" + time + ".jpg", false, container)
        val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)
        val params = Bundle()
        // This path must match the one saved above, so both are built from the same time and
        // storage root.
        params.putString("imageLocalUrl", externalStorageDirectory.absolutePath + "/" + time + ".jpg")
        params.putString("appName", "飞鹿")
        params.putInt("req_type", 5)
        params.putString("title", " ")
        params.putString("summary", "飞鹿飞鹿，健康加码!")
        params.putString("targetUrl", "http://appv2.feilu.example/res/download/index.html")
        // Results reach onComplete, onError or onCancel on this activity through onActivityResult.
        mTencent.shareToQQ(this, params, this)
    }

    /**
     * onComplete, onError and onCancel are QQ listener callbacks; the onWbShare methods are
     * Weibo's.
     */
    override fun onComplete(response: Any?) {
        this.showMessageToast("分享成功")
    }

    override fun onError(error: UiError?) {
        this.showMessageToast("分享失败")
    }

    override fun onWbShareCancel() {
        this.showMessageToast("取消分享")
    }

    override fun onWbShareFail() {
        this.showMessageToast("分享失败")
    }

    override fun onWbShareSuccess() {
        this.showMessageToast("分享成功")
    }

    override fun onCancel() {
        this.showMessageToast("取消分享")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to the QQ SDK with this activity as the listener, and also passes
        // the three listed request codes to handleResultData.
        Tencent.onActivityResultData(requestCode, resultCode, data, this)
        if (requestCode == 10103 || requestCode == 10104 || requestCode == 11103) {
            Tencent.handleResultData(data, this)
        }
    }
}
