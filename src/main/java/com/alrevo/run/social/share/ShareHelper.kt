/*
 * Sends one local photo to a social app: WeChat, Weibo, Qzone or QQ. The share starts in the
 * constructor, which matches its type code against the companion constants and calls the matching
 * shareTo method with withLogo false; a code that matches none does nothing. The WeChat and Weibo
 * paths decode the photo at half size, shrink it further if its pixel data passes a byte limit,
 * and send the bitmap or its PNG bytes. The QQ and Qzone paths pass the file path in a Bundle.
 */
package com.alrevo.run.social.share

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.Toast
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.alrevo.run.R
import java.io.ByteArrayOutputStream

class ShareHelper(
        private val context: Context,
        timeline: Int,
        private val photoPath: String,
        private val weiboHandler: WbShareHandler?,
        private val qqListener: IUiListener?
) {

    private var shareType: Int? = timeline
    private val thumbSize: Int = 100
    private val thumbLimit: Int = 32 * 1024
    /**
     * These limits apply to the decoded bitmap's pixel data, not to a compressed file: 2 MiB for
     * Weibo and 10 MiB for WeChat.
     */
    private val weiboImageLimit = 2048 * 1024
    private val wechatImageLimit = 10240 * 1024

    companion object {
        private val qzoneType: Int = 0
        private val wechatType: Int = 1
        private val weiboType: Int = 2
        private val wechatMomentsType: Int = 4
        private val qqType = 5
        fun getQzoneType(): Int {
            return qzoneType
        }

        fun getWechatType(): Int {
            return wechatType
        }

        fun getWeiboType(): Int {
            return weiboType
        }

        fun getWechatMomentsType(): Int {
            return wechatMomentsType
        }
    }

    init {
        if (shareType == wechatType) {
            shareToWechat(false)
        }

        if (shareType == wechatMomentsType) {
            shareToWechat(false)
        }

        if (shareType == weiboType) {
            shareToWeibo(false)
        }

        if (shareType == qzoneType) {
            shareToQzone(false)
        }

        if (shareType == qqType) {
            shareToQq(false)
        }
    }

    private fun loadLogoBitmap(): Bitmap {
        return BitmapFactory.decodeResource(context.resources, R.drawable.ic_home_logo)
    }

    /**
     * With the tag "img" this gives "img" followed by the current time in milliseconds, and with
     * null it gives the millisecond count alone. Two calls with the same tag in the same
     * millisecond produce the same id.
     */
    private fun makeUniqueId(tag: String?): String {
        if (tag == null) {
            return System.currentTimeMillis().toString() + ""
        } else {
            return tag + System.currentTimeMillis()
        }
    }

    /**
     * Shows a toast and returns if WeChat is not installed. The thumbnail comes from the app logo
     * when withLogo is set, or else from the photo decoded at full size. In both cases it is
     * forced to 100 by 100 pixels.
     */
    fun shareToWechat(withLogo: Boolean) {
        val wechatShareApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        val isInstalledWechat = wechatShareApi.isWXAppInstalled
        if (!isInstalledWechat) {
            Toast.makeText(context, "你还没有安装微信！", Toast.LENGTH_SHORT).show()
            return
        }
        val wxImageObject = WXImageObject()

        val options = BitmapFactory.Options()
        options.inSampleSize = 2
        var shareBmp = BitmapFactory.decodeFile(photoPath, options)
        // scale down so the pixel data stays within the limit
        if (shareBmp.byteCount > wechatImageLimit) {
            val size = shareBmp.byteCount.toDouble()
            val scale = Math.sqrt(size / wechatImageLimit.toDouble())
            shareBmp = Bitmap.createScaledBitmap(shareBmp, (shareBmp.width / scale).toInt(), (shareBmp.height / scale).toInt(), true)
        }

        // compressBitmap recycles the bitmap it receives, so shareBmp must not be used after this
        // line.
        wxImageObject.imageData = compressBitmap(shareBmp)
        val wxMediaMessage = WXMediaMessage(wxImageObject)
        wxMediaMessage.title = "微信分享"

        var thumbBmp: Bitmap?
        if (withLogo) {
            thumbBmp = loadLogoBitmap()
        } else {
            thumbBmp = BitmapFactory.decodeFile(photoPath)
        }
        if (thumbBmp != null) {
            thumbBmp = Bitmap.createScaledBitmap(thumbBmp!!, thumbSize, thumbSize, true)
            wxMediaMessage.thumbData = compressBitmap(thumbBmp)
        }

        val req = SendMessageToWX.Req()
        req.transaction = makeUniqueId("img")
        req.message = wxMediaMessage
        if (wechatType == shareType) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession
        }
        wechatShareApi.sendReq(req)
    }

    /**
     * The context must be an Activity, or the cast throws. The photo's local path goes into the
     * imageUrl list.
     */
    fun shareToQzone(withLogo: Boolean) {
        val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context)
        val params = Bundle()
        params.putInt("req_type", 1)
        params.putString("title", " ")
        params.putString("summary", "示例示例，健康加码!")
        params.putString("targetUrl", "http://share.example/res/download/index.html")
        val images = ArrayList<String>()
        images.add(photoPath)
        params.putStringArrayList("imageUrl", images)
        mTencent.shareToQzone(context as Activity, params, qqListener)
    }

    fun shareToQq(withLogo: Boolean) {
        val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context)
        val params = Bundle()
        params.putString("imageLocalUrl", photoPath)
        params.putString("appName", "示例")
        params.putInt("req_type", 5)
        params.putString("title", " ")
        params.putString("summary", "示例示例，健康加码!")
        params.putString("targetUrl", "http://share.example/res/download/index.html")
        mTencent.shareToQQ(context as Activity, params, qqListener)
    }

    /**
     * weiboHandler must be non-null here, or the !! throws. Unlike the WeChat path, the bitmap
     * itself goes into the ImageObject and no thumbnail is built.
     */
    fun shareToWeibo(withLogo: Boolean) {
        if (!isWeiboInstalled(context)) {
            Toast.makeText(context, "你还没有安装微博！", Toast.LENGTH_SHORT).show()
            return
        }

        val weiboMessage = WeiboMultiMessage()
        val mediaObject = ImageObject()

        val options = BitmapFactory.Options()
        options.inSampleSize = 2
        var shareBmp = BitmapFactory.decodeFile(photoPath, options)
        mediaObject.description = "示例示例，健康加码!"
        // scale down so the pixel data stays within the limit
        if (shareBmp.byteCount > weiboImageLimit) {
            val size = shareBmp.byteCount.toDouble()
            val scale = Math.sqrt(size / weiboImageLimit.toDouble())
            shareBmp = Bitmap.createScaledBitmap(shareBmp, (shareBmp.width / scale).toInt(), (shareBmp.height / scale).toInt(), true)
        }
        mediaObject.setImageObject(shareBmp)
        weiboMessage.mediaObject = mediaObject
        weiboHandler!!.shareMessage(weiboMessage, false)
    }

    /**
     * Detects Weibo by looking for the package name com.sina.weibo among installed packages; a
     * null list counts as not installed.
     */
    fun isWeiboInstalled(context: Context): Boolean {
        val packageInfos = context.packageManager.getInstalledPackages(0)
        if (packageInfos != null) {
            for (i in packageInfos.indices) {
                if (packageInfos[i].packageName == "com.sina.weibo") {
                    return true
                }
            }
        }
        return false
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect. The bitmap is recycled here, so
     * the caller must not draw or reuse it afterwards. The bytes are copied out before the stream
     * is closed.
     */
    private fun compressBitmap(bitmap: Bitmap): ByteArray {
        val output = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
        bitmap.recycle()
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }
}
