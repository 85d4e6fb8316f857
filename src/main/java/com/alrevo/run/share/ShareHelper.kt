/*
 * Shares a web page link to a WeChat chat or timeline, to QQ, or as text to Weibo through each
 * platform's SDK. One WeChat API object is created per helper, and shareByScene fits the thumbnail
 * and then picks the chat or timeline request from a scene code. The send methods build a
 * WXMediaMessage around a WXWebpageObject and tag each request with a time-based transaction. QQ
 * sharing creates a Tencent instance per call and reports back through the listener given to the
 * constructor, and Weibo sharing goes through a WbShareHandler supplied by the caller.
 */
package com.alrevo.run.share

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.Toast
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.alrevo.run.R

/**
 * The context is kept for toasts, resource decoding and the QQ call, which needs it to be an
 * Activity.
 */
class ShareHelper(context: Context, listener: IUiListener?) {
    private var wxApi: IWXAPI = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
    private var context = context
    private val thumbMaxSize = 310
    /**
     * Holds the thumbnail from the latest shareByScene call and is replaced on every call.
     */
    private var thumb: Bitmap? = null
    private var qqListener:IUiListener? = listener
    private val maxThumbBytes = 2097152

    fun shareByScene(scene: Int, url: String, title: String, description: String, bitmap: Bitmap) {
        // Without the WeChat app installed, a short toast is shown and nothing is sent.
        if (!wxApi.isWXAppInstalled) {
            Toast.makeText(context, "你还没有安装微信！", Toast.LENGTH_SHORT).show()
            return
        }
        // Both sides must be under 310 for the bitmap to be kept as is; otherwise it is scaled to
        // a fixed 200 × 200 without keeping the aspect ratio, so a 400 × 100 image, whose width is
        // too large, becomes 200 × 200.
        if(bitmap.height < thumbMaxSize && bitmap.width < thumbMaxSize) {
            thumb = bitmap
        } else {
            thumb = Bitmap.createScaledBitmap(bitmap, 200, 200, true)
        }

        // Scene 1 sends to a chat and 0 to the timeline, matching the private constants below; any
        // other value sends nothing.
        if(scene== sceneSession) {
            if(thumb!!.height < thumbMaxSize && thumb!!.width < thumbMaxSize) {
                sendWebpageToSession(url, title, description, thumb!!)
            } else {
                sendWebpageToSession(url, title, description, R.mipmap.ic_launcher)
            }

        } else if(scene == sceneTimeline) {
            if(thumb!!.height < thumbMaxSize && thumb!!.width < thumbMaxSize) {
                sendWebpageToTimeline(url, title, description, thumb!!)
            } else {
                sendWebpageToTimeline(url, title, description, R.mipmap.ic_launcher)
            }
        }
    }

    fun sendWebpageToTimeline(url: String, title: String, description: String, bitmap: Bitmap) {
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = buildMediaMessage(url, title, description, bitmap)
        req.scene = SendMessageToWX.Req.WXSceneTimeline
        wxApi.sendReq(req)
    }

    /**
     * Same timeline request as above, but the thumbnail comes from a drawable resource; the
     * session pair below differs only in scene.
     */
    fun sendWebpageToTimeline(url: String, title: String, description: String, thumbRes: Int) {
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = buildMediaMessage(url, title, description, thumbRes)
        req.scene = SendMessageToWX.Req.WXSceneTimeline
        wxApi.sendReq(req)
    }

    fun sendWebpageToSession(url: String, title: String, description: String, bitmap: Bitmap) {
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = buildMediaMessage(url, title, description, bitmap)
        req.scene = SendMessageToWX.Req.WXSceneSession
        wxApi.sendReq(req)
    }

    fun sendWebpageToSession(url: String, title: String, description: String, thumbRes: Int) {
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = buildMediaMessage(url, title, description, thumbRes)
        req.scene = SendMessageToWX.Req.WXSceneSession
        wxApi.sendReq(req)
    }

    /**
     * Gives the type followed by the current time in milliseconds, for example "webpage" then the
     * millis digits, or the bare millis for a null type; two requests in the same millisecond get
     * the same string.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    private fun buildMediaMessage(url: String , title: String , description: String , bitmap: Bitmap): WXMediaMessage {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = description
        msg.setThumbImage(bitmap)
        return msg
    }

    /**
     * Decodes the resource into a bitmap, then builds the message through the Bitmap overload.
     */
    private fun buildMediaMessage(url: String, title: String, description: String, thumbRes: Int): WXMediaMessage {
        val thumbBmp = BitmapFactory.decodeResource(context.resources, thumbRes)
        return buildMediaMessage(url, title, description, thumbBmp)
    }

    /**
     * Sends a default-type QQ share of title, summary, target URL and image URL; the context must
     * be an Activity or the cast throws ClassCastException, and a null listener is passed on as
     * is.
     */
    fun shareToQQ(url: String, title: String, description: String, imgUrl: String) {
        val tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context)
        val params = Bundle()
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title)
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description)
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url)
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl)
        tencent.shareToQQ(context as Activity, params, qqListener)
    }

    fun shareToWeibo(wbShareHandler: WbShareHandler, url: String, title: String, description: String, bitmap: Bitmap, stringTitle:String) {
        val weiboMessage = WeiboMultiMessage()
        val textObject = TextObject()
        // stringTitle and title are joined with no space between them, followed by "#", the URL
        // and the app download line.
        textObject.text = "$stringTitle$title# , $url , APP下载地址: http://app.example/res/download/index.html"
        textObject.title = title
        weiboMessage.textObject = textObject
        wbShareHandler.shareMessage(weiboMessage, false)
    }

    fun shareTextToWeibo(wbShareHandler: WbShareHandler, url: String, title: String) {
        val weiboMessage = WeiboMultiMessage()
        val textObject = TextObject()
        textObject.text = "$title , $url , APP下载地址: http://app.example/res/download/index.html"
        textObject.title = title
        weiboMessage.textObject = textObject
        wbShareHandler.shareMessage(weiboMessage, false)
    }

    /**
     * The scene values are private, so callers pass the raw numbers 0 and 1 to shareByScene.
     */
    companion object {
        private val typeQq = 2
        private val typeWeibo = 3
        private val sceneTimeline = 0
        private val sceneSession = 1
    }
}
/**
 * Lets code refer to this helper as WebShareHelper.
 */
typealias WebShareHelper = ShareHelper
