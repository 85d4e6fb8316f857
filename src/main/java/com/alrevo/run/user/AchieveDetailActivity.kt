/*
 * Displays one medal passed in the intent and lets the user share an image of it through a dialog.
 * onCreate reads the medal and two flags, and showAchieve uses them to fill the texts and decide
 * whether the share trigger is visible. Each share path turns the dialog's view into a bitmap
 * through the drawing cache. It then either saves the bitmap as a JPEG, sends it straight to
 * WeChat or Weibo, or saves it and passes the file path to QQ. The activity is itself the Weibo
 * and QQ result listener, and onActivityResult and onNewIntent forward returning results to those
 * SDKs.
 */
package com.alrevo.run.user

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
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
import com.alrevo.run.mine.activity.PublishDynamicActivity
import com.alrevo.run.model.UserMedals
import com.alrevo.run.util.BitmapUtil
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.FileUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.ShareDialog
import kotlinx.android.synthetic.main.activity_achieve_detail.*
import java.io.File
import java.io.FileOutputStream

class AchieveDetailActivity : BaseActivity(), WbShareCallback, IUiListener {
    private lateinit var achieve: UserMedals
    /**
     * Set from the launching intent; together with isMineTeam, it decides in showAchieve whether
     * an earned medal can be shared.
     */
    private var fromTeamHonour: Boolean = false
    /**
     * Created on each Weibo share and kept so onNewIntent can pass the returning intent back to
     * it.
     */
    private var shareHandler: WbShareHandler? = null
    private var isMineTeam = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_achieve_detail)

        val achieveItem = intent.getSerializableExtra("achieve_item") as UserMedals?
        fromTeamHonour = intent.getBooleanExtra("honour_from_team", false)
        isMineTeam = intent.getBooleanExtra("is_mine_team", false)
        // Without a medal, achieve stays unassigned and showAchieve is skipped; the toast callback
        // then leaves the screen.
        if (achieveItem != null) {
            achieve = achieveItem
            showAchieve()
        } else {
            showToast("勋章错误") { onBackPressed() }
        }
        StatusBarUtil.setLightStatusBarMode(this)
        back_btn.setOnClickListener {
            onBackPressed()
        }
        img_achieve_get?.setOnClickListener {
            launchShareDialog()
        }
    }

    /**
     * 点击分享弹框
     */
    private fun launchShareDialog() {
        val user = PreferenceManager.getUser()
        val dialog = ShareDialog(this, user, achieve, object : ShareDialog.ShareDialogListener {
            override fun onSaveAndPublish(view: View?) {
                // The file goes in the external storage root, named from the current thread's
                // running time, and the same path is handed to the publish screen as the PATH
                // extra.
                val filePath = Environment.getExternalStorageDirectory().absolutePath + "/" + SystemClock.currentThreadTimeMillis() + ".jpg"
                saveViewToFile(filePath, view!!)
                val publishIntent = Intent(this@AchieveDetailActivity, PublishDynamicActivity::class.java)
                publishIntent.putExtra("PATH", filePath)
                startActivity(publishIntent)
            }

            override fun onWeChatShare(view: View?, scene: Int) {
                shareImageToWeChat(scene, view!!)
            }

            override fun onWeiboShare(view: View?) {
                shareImageToWeibo(view!!)
            }

            override fun onQQShare(view: View?) {
                shareImageToQQ(view!!)
            }
        })
        dialog.show()
    }


    private fun showAchieve() {
        // Glide is not started for a finishing activity, but the text fields below are still
        // filled.
        if (!isFinishing) {
            if (achieve.get) {
                Glide.with(this).load(achieve.icon).into(img_achieve)
            } else {
                Glide.with(this).load(achieve.unicon).into(img_achieve)
            }
        }
        txt_achieve_title?.text = achieve.name
        txt_achieve_desc?.text = achieve.dsc
        // The share trigger shows only for an earned medal, and when opened from team honours only
        // if is_mine_team was true; an unearned medal also clears the time text.
        if (achieve.get) {
            txt_achieve_time?.text = achieve.get_time + " 获得"
            if (fromTeamHonour) {
                // 从队伍奉献进入
                if (isMineTeam) {
                    img_achieve_get.visibility = View.VISIBLE
                } else {
                    img_achieve_get.visibility = View.GONE
                }
            } else {
                img_achieve_get.visibility = View.VISIBLE
            }
        } else {
            img_achieve_get.visibility = View.GONE
            txt_achieve_time?.text = ""
        }
    }


    /**
     * 微信分享
     */
    private fun shareImageToWeChat(shareType: Int, view: View?) {
        view?.isDrawingCacheEnabled = true
        // The drawing cache is copied into a new bitmap before caching is turned off, so the copy
        // stays usable for both the message and the thumbnail.
        var bitmap: Bitmap? = Bitmap.createBitmap(view?.drawingCache)
        view?.isDrawingCacheEnabled = false
        val thumbBmp = BitmapUtil.compressToSize(bitmap, 20.0)

        val api =
            WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        if (!api.isWXAppInstalled) {
            showMessageToast("你还没有安装微信！")
        } else {
            val imgObj = WXImageObject(bitmap)

            val msg = WXMediaMessage()
            msg.mediaObject = imgObj
            msg.thumbData = FileUtils.bitmapToBytes(thumbBmp)

            val req = SendMessageToWX.Req()
            req.transaction = System.currentTimeMillis().toString() + ""
            req.message = msg
            // A shareType of 0 posts to a chat session; every other value posts to the timeline.
            if (shareType == 0) {
                req.scene = SendMessageToWX.Req.WXSceneSession
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline
            }
            api.sendReq(req)
        }
        // Both bitmaps are recycled once sendReq returns, and also when WeChat is absent and
        // nothing was sent.
        recycleBitmap(thumbBmp)
        recycleBitmap(bitmap)
    }


    /**
     * 微博分享
     */
    private fun shareImageToWeibo(view: View?) {
        if (!isWeiboInstalled(this)) {
            showMessageToast("你还没有安装微博！")
            return
        }
        view?.isDrawingCacheEnabled = true
        val bitmap =
            Bitmap.createBitmap(view?.drawingCache)
        view?.isDrawingCacheEnabled = false

        shareHandler = WbShareHandler(this)
        shareHandler!!.registerApp()

        // 创建图片消息对象。
        val imageObject = ImageObject()
        imageObject.description = "跑友跑友，健康加码!"

        var scaledBitmap = bitmap
        // Images above 2 MiB are shrunk on each side by the square root of the size ratio, so the
        // byte count drops by about the full ratio: 8 MiB gives a ratio of sqrt(4) = 2, turning
        // 1080x1920 into 540x960, about 2 MiB.
        if (bitmap.byteCount > 1024 * 1024 * 2) {
            //简单的等比例缩放
            val ratio = Math.sqrt(1.0 * bitmap.byteCount / (1024 * 1024 * 2))
            scaledBitmap = Bitmap.createScaledBitmap(
                bitmap, (bitmap.width / ratio).toInt(), (bitmap.height / ratio).toInt(),
                true
            )
        }
        imageObject.setImageObject(scaledBitmap)
        val weiboMessage = WeiboMultiMessage()
        weiboMessage.mediaObject = imageObject
        shareHandler?.shareMessage(weiboMessage, false)
        // When no scaling happened, scaledBitmap is the same object, so the second recycleBitmap
        // finds it already recycled and does nothing.
        recycleBitmap(bitmap)
        recycleBitmap(scaledBitmap)
    }


    /**
     * 检测微博是否安装了
     */
    private fun isWeiboInstalled(context: Context): Boolean {
        var weibo = false
        // Scans every installed package for the Weibo package name; a null list counts as not
        // installed.
        val pinfo = context.packageManager.getInstalledPackages(0)
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val pn = pinfo[i].packageName
                if (pn == "com.sina.weibo") {
                    weibo = true
                    break
                }
            }
        }
        return weibo
    }


    private fun recycleBitmap(bitmap: Bitmap?) {
        // Null or already recycled bitmaps are ignored, so calling this twice on one bitmap has no
        // further effect.
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
            System.gc()
        }
    }


    /**
     * qq分享相关配置
     */
    private fun shareImageToQQ(view: View?) {
        // The formatted time names the saved file, and the thread's running time is used if
        // formatting yields nothing; the same path is rebuilt below so that imageLocalUrl points
        // at the saved file.
        var currentTime = CommonUtils.formatDateTime(System.currentTimeMillis())
        if (TextUtils.isEmpty(currentTime))
            currentTime = SystemClock.currentThreadTimeMillis().toString()
        saveViewToFile(
            Environment.getExternalStorageDirectory().absolutePath + "/" + currentTime + ".jpg",
            view
        )
        val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)
        val params = Bundle()
        params.putString(
            "imageLocalUrl",
            Environment.getExternalStorageDirectory().absolutePath + "/" + currentTime + ".jpg"
        )
        params.putString("appName", "跑友")
        params.putInt("req_type", 5)
        params.putString("title", " ")
        params.putString("summary", "跑友跑友，健康加码!")
        params.putString("targetUrl", "http://appv2.example/res/download/index.html")//点击跳转地址
        // Passing this as the listener routes QQ results to onComplete, onError and onCancel,
        // which do nothing.
        mTencent.shareToQQ(this, params, this)
    }

    /**
     * Weibo outcomes arrive here through doResultIntent and are ignored.
     */
    override fun onWbShareSuccess() {}

    override fun onWbShareCancel() {}

    override fun onWbShareFail() {}

    override fun onComplete(o: Any?) {}

    override fun onError(uiError: UiError?) {}

    override fun onCancel() {}


    private fun saveViewToFile(filePath: String, view: View?) {
        view?.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(view?.drawingCache)
        view?.isDrawingCacheEnabled = false
        val file = File(filePath)
        // Any existing file at the path is removed first, so the new JPEG replaces it.
        if (file.exists()) {
            file.delete()
        }
        // use closes the stream even if compress throws; the bitmap is written as JPEG at quality
        // 90.
        FileOutputStream(file).use { fos ->
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
                fos.flush()
            }
        }
        recycleBitmap(bitmap)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only these three request codes are handed to the Tencent SDK; other results go no
        // further than the base class.
        if (requestCode == 10103 || requestCode == 10104 || requestCode == 11103)
            Tencent.onActivityResultData(requestCode, resultCode, data, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Lets the Weibo handler read the share result from the returning intent and report it to
        // the WbShareCallback methods.
        shareHandler!!.doResultIntent(intent, this)
    }
}
