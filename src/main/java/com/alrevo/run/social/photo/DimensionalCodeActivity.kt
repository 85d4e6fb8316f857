/*
 * Shows one of three fixed share images, chosen by an int extra, and shares it to QQ Zone, WeChat,
 * WeChat Moments or Weibo. Each button loads the drawable as a bitmap through Glide, writes it to
 * a file with saveBitmap, and passes that path to ShareHelper with the matching share type. QQ
 * results come back through onActivityResult into the IUiListener callbacks, and Weibo results
 * come back through onNewIntent into the WbShareCallback methods. A success on either platform
 * sends a broadcast tagged with the platform name. onNewIntent expects shareHandler to have been
 * created by an earlier Weibo tap.
 */
package com.alrevo.run.social.photo

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.sina.weibo.sdk.share.WbShareCallback
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.broadcast.BroadcastActions
import com.alrevo.run.social.share.ShareHelper
import com.alrevo.run.util.ImageFileUtils
import com.alrevo.run.util.ToolbarHelper
import kotlinx.android.synthetic.main.activity_dimensional_code.*
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class DimensionalCodeActivity : BaseActivity(), View.OnClickListener, WbShareCallback, IUiListener{

    private var codeType : Int = 0
    /**
     * Drawable id that every share button uses; it stays 0 until onCreate picks one.
     */
    private var codeImageRes : Int = 0

    private var tencent: Tencent? = null
    private var shareIntent: Intent? = null
    private var shareHandler: WbShareHandler? = null

    /**
     * Lets the Glide callbacks refer to this activity, where this would mean the anonymous
     * SimpleTarget.
     */
    private val self = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dimensional_code)
        setupToolbar()
        ToolbarHelper.ToolbarBinder.bindToolbar(null, this, toolbar)


        codeType = intent.getIntExtra("dimensional_code",0)

        // Values 0, 1 and 2 each select a drawable; any other value, including a missing extra
        // defaulting to 0, falls to 0's image or leaves codeImageRes at 0.
        when(codeType){
            0  ->  codeImageRes = R.drawable.ic_share_download
            1  ->  codeImageRes = R.drawable.ic_share_together
            2  ->  codeImageRes = R.drawable.ic_share_culture
        }

        share_dimensional_code.setImageResource(codeImageRes)

        release_ib_qq!!.setOnClickListener(this)
        release_ib_sina!!.setOnClickListener(this)
        release_ib_circle!!.setOnClickListener(this)
        release_ib_wechat!!.setOnClickListener(this)

        tencent = Tencent.createInstance("YOUR_QQ_APP_ID",this)
        // One intent is reused by both success callbacks, which each add the platform name under
        // BroadcastActions.shareSuccess before sending it.
        shareIntent = Intent(BroadcastActions.shareAction)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.release_ib_qq -> {
                // Glide loads asynchronously, so sharing starts only in onResourceReady once the
                // bitmap is ready. The QQ branch is the only one that passes self as the last
                // ShareHelper argument; the other branches pass null there.
                Glide.with(this).load(codeImageRes).asBitmap().into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(bitmap: Bitmap?, anim: GlideAnimation<in Bitmap>?) {
                        ShareHelper(self, ShareHelper.getQzoneType(), saveBitmap(bitmap as Bitmap), null, self)
                    }
                })
            }
            R.id.release_ib_circle -> {
                Glide.with(this).load(codeImageRes).asBitmap().into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(bitmap: Bitmap?, anim: GlideAnimation<in Bitmap>?) {
                        ShareHelper(self, ShareHelper.getWechatMomentsType(), saveBitmap(bitmap as Bitmap), null, null)
                    }
                })
            }
            R.id.release_ib_wechat -> {
                Glide.with(this).load(codeImageRes).asBitmap().into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(bitmap: Bitmap?, anim: GlideAnimation<in Bitmap>?) {
                        ShareHelper(self, ShareHelper.getWechatType(), saveBitmap(bitmap as Bitmap), null, null)
                    }
                })
            }
            R.id.release_ib_sina -> {
                // A new handler is registered on each Weibo tap and kept in the field so that
                // onNewIntent can return the Weibo result to this activity.
                shareHandler = WbShareHandler(this)
                shareHandler!!.registerApp()
                Glide.with(this).load(codeImageRes).asBitmap().into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(bitmap: Bitmap?, anim: GlideAnimation<in Bitmap>?) {
                        ShareHelper(self, ShareHelper.getWeiboType(), saveBitmap(bitmap as Bitmap), shareHandler, null)
                    }
                })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every result is handed to the Tencent SDK with this activity as the listener, before the
        // request-code check below.
        Tencent.onActivityResultData(requestCode, resultCode, data, this)

        // QQ share request codes
        if (requestCode == 10103 || requestCode == 10104 || requestCode == 11103) {
            Tencent.handleResultData(data, this)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        shareHandler!!.doResultIntent(intent, this)
    }

    override fun onError(error: UiError?) {
        showToast("分享失败")
    }

    /**
     * A cancel shows the same toast as an error.
     */
    override fun onCancel() {
        showToast("分享失败")
    }

    override fun onComplete(o: Any?) {
        showToast("分享成功")
        // The "qq" tag is sent only after the QQ listener reports completion.
        shareIntent!!.putExtra(BroadcastActions.shareSuccess, "qq")
        sendBroadcast(shareIntent)
    }

    override fun onWbShareFail() {
        showToast("分享失败")
    }

    override fun onWbShareCancel() {
        showToast("取消分享")
    }

    override fun onWbShareSuccess() {
        showToast("分享成功")
        shareIntent!!.putExtra(BroadcastActions.shareSuccess, "weibo")
        sendBroadcast(shareIntent)
    }

    /**
     * Deletes any file already at the path returned by ImageFileUtils.createImageFile, writes the
     * bitmap there as PNG, and returns the path. Write errors are only printed, and the path is
     * returned either way.
     */
    fun saveBitmap(mbitmap: Bitmap): String {
        val f = ImageFileUtils.createImageFile(self)

        if (f.exists()) {
            f.delete()
        }
        try {
            // use closes the stream even when compress or flush throws.
            FileOutputStream(f).use { fOut ->
                mbitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut)
                fOut.flush()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return f.path
    }
}
