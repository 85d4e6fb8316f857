/*
 * Shows a team's share card (avatar, name, introduction and a QR code built from a URL) and lets
 * the user share a snapshot of that card to WeChat chat or timeline, Weibo or QQ, or save it as a
 * JPEG. On creation it first draws the QR code from the URL cached in PreferenceManager, then asks
 * the team service for a fresh URL; a good response replaces both qrUrl and the cache. All five
 * share and save handlers refuse to run while qrUrl is empty. Each path snapshots the card view
 * through its drawing cache into a bitmap, hands it to an SDK or a file, then recycles it. SDK
 * results return through onNewIntent for Weibo and onActivityResult for QQ, and end as toasts in
 * the listener overrides.
 */
package com.alrevo.run.team

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.d.a.a.a.f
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
import com.alrevo.run.model.Resp
import com.alrevo.run.util.FileUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamShareActivity : BaseActivity(), WbShareCallback, IUiListener {

    /**
     * Created on each Weibo share and kept in the field so onNewIntent can pass the returned
     * result to it.
     */
    private var shareHandler: WbShareHandler? = null
    /**
     * Stays 0, which shareCardToWeChat maps to the chat scene.
     */
    private var shareScene = 0
    /**
     * Empty until a URL has been shown. Every click handler checks it before it builds a card.
     */
    private var qrUrl: String? = ""
    /**
     * Any non-zero scene selects the timeline, so this 1 posts to moments.
     */
    private val timelineScene = 1
    private var toolbar: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_share)
        initViews()
        loadQrCode()
        setClickListeners()
    }

    private fun initViews() {
        setupToolbar()
        toolbar = findViewById(com.yancy.gallerypick.R.id.toolbar) as Toolbar
        toolbar!!.setBackgroundColor(resources.getColor(R.color.praise_item_default))
        toolbar!!.setNavigationIcon(R.drawable.left_arrow_white_icon)
        StatusBarUtil.setTranslucentWithPadding(
                null,
                this,
                toolbar)
        setStatusColorForToolBar(toolbar!!)
        Glide.with(this).load(intent.getStringExtra("avatar")).error(R.mipmap.ic_weima_launcher)
                .placeholder(R.mipmap.ic_weima_launcher)
                .into(findViewById<ImageView>(R.id.activity_team_share_avater))
        findViewById<TextView>(R.id.activity_team_share_name_txt).text = intent.getStringExtra("team_name")
        if (TextUtils.isEmpty(intent.getStringExtra("team_introduce"))) {
            findViewById<TextView>(R.id.activity_team_share_dsc_txt).text = "暂无跑队详情"
        } else {
            findViewById<TextView>(R.id.activity_team_share_dsc_txt).text = intent.getStringExtra("team_introduce")
        }
        // Passing showError = false keeps a missing cache silent. Failures are reported by the
        // network request in loadQrCode instead.
        showQrCode(PreferenceManager.getShareTeamUrl(), false)
    }

    private fun setClickListeners() {
        findViewById<LinearLayout>(R.id.share_wechat_container).setOnClickListener {
            // The card is not shared without a QR code, so the user gets a retry hint rather than
            // a card with a blank code.
            if (TextUtils.isEmpty(qrUrl)) {
                showToast("生成二维码失败,请获取二维码后重试")
                return@setOnClickListener
            }
            shareCardToWeChat(shareScene)
        }
        findViewById<LinearLayout>(R.id.share_moment_container).setOnClickListener {
            if (TextUtils.isEmpty(qrUrl)) {
                showToast("生成二维码失败,请获取二维码后重试")
                return@setOnClickListener
            }
            shareCardToWeChat(timelineScene)
        }
        findViewById<LinearLayout>(R.id.share_sina_container).setOnClickListener {
            if (TextUtils.isEmpty(qrUrl)) {
                showToast("生成二维码失败,请获取二维码后重试")
                return@setOnClickListener
            }
            // 创建微博分享接口实例
            shareHandler = WbShareHandler(this@TeamShareActivity)
            shareHandler!!.registerApp()
            shareCardToWeibo()
        }
        findViewById<LinearLayout>(R.id.share_qq_container).setOnClickListener {
            if (TextUtils.isEmpty(qrUrl)) {
                showToast("生成二维码失败,请获取二维码后重试")
                return@setOnClickListener
            }
            shareCardToQq()
        }
        findViewById<LinearLayout>(R.id.share_down_container).setOnClickListener {
            // The file name joins the team name, nick name and invite code. The same pair of team
            // and user always gives the same file, which saveCardToFile overwrites.
            var path = intent.getStringExtra("team_name") + PreferenceManager.getUser().nick_name + PreferenceManager.getUser().invite_code
            if (TextUtils.isEmpty(path)) {
                path = SystemClock.currentThreadTimeMillis().toString() + ".jpg"
            }
            if (TextUtils.isEmpty(qrUrl)) {
                showToast("保存至本地失败,请获取二维码后重试")
            } else {
                saveCardToFile(Environment.getExternalStorageDirectory().absolutePath + "/" + path + ".jpg", true)
            }
        }
    }

    private fun loadQrCode() {
        showProgress(true, false)
        // The value sent to getSqcodeUrl is an empty string when the launching intent has no
        // "web_extra".
        var webExtra = ""
        if (intent.hasExtra("web_extra")) {
            webExtra = intent.getStringExtra("web_extra")
        }
        api.teamService().getSqcodeUrl(webExtra).enqueue(object : Callback<Resp<Resp.SqCodeUrl>> {
            override fun onFailure(call: Call<Resp<Resp.SqCodeUrl>>?, t: Throwable?) {
                showProgress(false)
                // The error toast appears only if no cached code is already on screen. A failed
                // refresh over a good cached code stays silent.
                if (TextUtils.isEmpty(qrUrl)) {
                    showToast("获取二维码失败")
                }
            }

            override fun onResponse(call: Call<Resp<Resp.SqCodeUrl>>?, response: Response<Resp<Resp.SqCodeUrl>>?) {
                showProgress(false)
                if (response != null && response.isSuccessful) {
                    // Only code 1 with non-null data counts as success. Any other body, and any
                    // unsuccessful HTTP response, goes to handleApiError.
                    if (response.body()?.code == 1 && response.body()?.data != null) {
                        val data = response.body()!!.data
                        qrUrl = data?.url
                        showQrCode(data?.url)
                        return
                    }
                    handleApiError(response.body())
                } else {
                    handleApiError(response?.body())
                }
            }
        })
    }

    private fun showQrCode(url: String?, showError: Boolean = true) {
        if (!TextUtils.isEmpty(url)) {
            // Caching the URL lets the next launch show a code at once in initViews, before the
            // request returns.
            PreferenceManager.setShareTeamUrl(url!!)
            qrUrl = url
            findViewById<ImageView>(R.id.activity_team_share_sqcode).setImageBitmap(f.a_2(this).c(0)
                    .a(resources.getColor(R.color.colorPrimary)).a(url).a(null as Bitmap?).o().a())
        } else if (showError) {
            showToast("获取二维码失败")
        }
    }

    /**
     * Renders the current card to a JPEG at path. When showToast is false, as in the QQ path, both
     * success and failure stay silent.
     */
    private fun saveCardToFile(path: String, showToast: Boolean = false) {
        // The drawing cache is on only long enough to copy the snapshot, then it is turned off
        // again.
        findViewById<RelativeLayout>(R.id.activity_team_share_card).isDrawingCacheEnabled = true
        val bmp = Bitmap.createBitmap(findViewById<RelativeLayout>(R.id.activity_team_share_card).drawingCache)
        findViewById<RelativeLayout>(R.id.activity_team_share_card).isDrawingCacheEnabled = false
        val file = File(path)
        // A file already at this path is deleted first, so saving the same card again replaces it.
        if (file.exists()) {
            file.delete()
        }
        try {
            FileOutputStream(file).use { fos ->
                if (bmp != null) {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos)
                    fos.flush()
                    fos.close()
                    if (showToast)
                        showToast("保存至本地成功")
                    // The media scanner broadcast makes the new image visible to gallery apps
                    // without a rescan.
                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(file)))
                }
            }
        } catch (e: Exception) {
            if (showToast)
                showToast("保存至本地失败")
        }
        // Runs after both the success and the exception paths, so the snapshot is always released.
        recycleBitmap(bmp)
    }

    /**
     * Skips null and already-recycled bitmaps. This makes a second call on the same bitmap a
     * no-op, as happens in shareCardToWeibo when no scaling took place.
     */
    private fun recycleBitmap(bmp: Bitmap?) {
        if (bmp != null && !bmp.isRecycled) {
            bmp.recycle()
            System.gc()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The Weibo SDK delivers its result as a new intent. doResultIntent routes it to the
        // onWbShare* callbacks of this activity.
        shareHandler!!.doResultIntent(intent, this)
    }

    private fun shareCardToWeChat(scene: Int) {
        findViewById<RelativeLayout>(R.id.activity_team_share_card).isDrawingCacheEnabled = true
        val bmp = Bitmap.createBitmap(findViewById<RelativeLayout>(R.id.activity_team_share_card).drawingCache)
        findViewById<RelativeLayout>(R.id.activity_team_share_card).isDrawingCacheEnabled = false
        // The fixed 150x200 thumbnail is turned into bytes for thumbData, while the full snapshot
        // goes in as the image itself.
        val thumb = Bitmap.createScaledBitmap(bmp, 150, 200, true)
        val iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        // When WeChat is missing, only a toast is shown. Both bitmaps are still recycled below.
        if (!iwxapi.isWXAppInstalled) {
            showToast("你还没有安装微信！")
        } else {
            val img = WXImageObject(bmp)

            val msg = WXMediaMessage()
            msg.mediaObject = img
            msg.thumbData = FileUtils.bitmapToBytes(thumb)

            val req = SendMessageToWX.Req()
            // A millisecond timestamp gives each request its own transaction string.
            req.transaction = "" + System.currentTimeMillis()
            req.message = msg
            if (scene == 0) {
                req.scene = SendMessageToWX.Req.WXSceneSession
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline
            }

            iwxapi.sendReq(req)
        }
        recycleBitmap(thumb)
        recycleBitmap(bmp)
    }

    private fun shareCardToWeibo() {
        // The install check comes before the snapshot, so no bitmap is created when Weibo is
        // absent.
        if (!isWeiboInstalled(this)) {
            showToast("你还没有安装微博！")
            return
        }
        findViewById<RelativeLayout>(R.id.activity_team_share_card).isDrawingCacheEnabled = true
        val bmp = Bitmap.createBitmap(findViewById<RelativeLayout>(R.id.activity_team_share_card).drawingCache)
        findViewById<RelativeLayout>(R.id.activity_team_share_card).isDrawingCacheEnabled = false
        shareHandler = WbShareHandler(this)
        shareHandler!!.registerApp()
        // 初始化微博的分享参数
        val weiboMessage = WeiboMultiMessage()
        val imageObject = ImageObject()
        imageObject.description = "快跑快跑，健康加码!"
        var tempBmp = bmp
        // Byte count grows with width times height, so each side is divided by the square root of
        // the ratio. For example, 1080x1920 at 4 bytes per pixel is 8,294,400 bytes, a ratio of
        // about 3.955 with a root of about 1.989. That gives 543x965, which is 2,095,980 bytes and
        // just under 2 MiB.
        if (bmp.byteCount > 2 * 1024 * 1024) {//图片超过2M时按比例缩小
            val ratio = bmp.byteCount * 1.0 / (2 * 1024 * 1024)
            val ratioSq = Math.sqrt(ratio)
            tempBmp = Bitmap.createScaledBitmap(bmp, (bmp.width / ratioSq).toInt(), (bmp.height / ratioSq).toInt(), true)
        }
        imageObject.setImageObject(tempBmp)
        weiboMessage.mediaObject = imageObject
        shareHandler?.shareMessage(weiboMessage, false)
        // Both bitmaps are recycled straight after shareMessage returns. If no scaling happened,
        // tempBmp is bmp and the second call does nothing.
        recycleBitmap(bmp)
        recycleBitmap(tempBmp)
    }

    private fun isWeiboInstalled(context: Context): Boolean {
        val pm = context.packageManager //获得PackageManager对象
        // The check scans the full installed-package list for the exact Weibo package name. It
        // returns true on the first match and false when the list is null or has no match.
        val pinfo = pm.getInstalledPackages(0)// 获得系统中安装的所有软件包
        if (pinfo != null) {
            val tempList = pinfo.filterTo(ArrayList()) { it.packageName == "com.sina.weibo" }
            for (packageInfo in tempList) {
                return true
            }
        }
        return false
    }

    private fun shareCardToQq() {
        // The name is built the same way as in the save handler, and the path must match the
        // imageLocalUrl given below.
        var path = intent.getStringExtra("team_name") + PreferenceManager.getUser().nick_name + PreferenceManager.getUser().invite_code
        if (TextUtils.isEmpty(path)) {
            path = SystemClock.currentThreadTimeMillis().toString() + ".jpg"
        }
        // The card is written to disk without a toast, because QQ takes a local file path rather
        // than a bitmap.
        saveCardToFile(Environment.getExternalStorageDirectory().absolutePath + "/" + path + ".jpg")
        val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)

        val params = Bundle()
        params.putString("imageLocalUrl", Environment.getExternalStorageDirectory().absolutePath + "/" + path + ".jpg")
        params.putString("appName", "快跑")
        params.putInt("req_type", 5)
        params.putString("title", " ")
        params.putString("summary", "快跑快跑，健康加码!")
        params.putString("targetUrl", "http://download.example/res/download/index.html")
        // Passing this as the IUiListener sends the outcome to onComplete, onError or onCancel.
        mTencent!!.shareToQQ(this, params, this)
    }

    override fun onComplete(response: Any?) {
        showToast("分享成功")
    }

    override fun onError(error: UiError?) {
        showToast("分享失败")
    }

    /**
     * The onWbShare* callbacks are reached only through doResultIntent in onNewIntent. The other
     * three overrides come from the QQ listener.
     */
    override fun onWbShareCancel() {
        showToast("取消分享")
    }

    override fun onWbShareFail() {
        showToast("分享失败")
    }

    override fun onWbShareSuccess() {
        showToast("分享成功")
    }

    override fun onCancel() {
        showToast("取消分享")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the Tencent SDK with this listener. The listed request codes also
        // get handleResultData.
        Tencent.onActivityResultData(requestCode, resultCode, data, this)
        if (requestCode == 10103 || requestCode == 10104 || requestCode == 11103) {
            Tencent.handleResultData(data, this)
        }
    }
}
