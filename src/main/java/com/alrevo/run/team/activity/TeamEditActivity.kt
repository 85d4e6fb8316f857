/*
 * Hosts the team editing screen and a QR invite card for the team that can be shared or saved.
 * onCreate checks the team details passed in the launching intent, places a TeamEditFragment in
 * the container and injects the presenter through a component built around that fragment.
 * showQrDialog builds a full-screen popup over a blurred screenshot showing the team's avatar,
 * name, description and invite QR code, with buttons for WeChat chat or moments, Weibo, QQ and
 * saving to external storage. Every share or save path snapshots qrCodeView's drawing cache into a
 * bitmap, so the dialog must have been built first. Results come back through the Weibo and QQ SDK
 * callbacks implemented here and through a broadcast for WeChat, and a success opens a second
 * blurred popup.
 */
package com.alrevo.run.team.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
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
import com.alrevo.run.base.PhotoPickerActivity
import com.alrevo.run.broadcast.BroadcastActions
import com.alrevo.run.model.Team
import com.alrevo.run.team.activity.component.TeamEditActivityComponent
import com.alrevo.run.team.activity.factory.TeamApplyModule
import com.alrevo.run.team.presenter.TeamMemberPresenter
import com.alrevo.run.team.util.FragmentHelper
import com.alrevo.run.team.view.action.TeamEditFragment
import com.alrevo.run.util.BlurUtils
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.FileUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.RoundedCornersTransformation
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.wxapi.WXEntryActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class TeamEditActivity : PhotoPickerActivity(), WbShareCallback, IUiListener {
    /**
     * QQ share success, reached through Tencent.handleResultData in onActivityResult; it shows the
     * same success popup as the Weibo and WeChat paths.
     */
    override fun onComplete(response: Any?) {
        showSuccessPopup()
    }

    override fun onError(error: UiError?) {
        showToast("分享失败")
    }

    /**
     * The Weibo callbacks are delivered by shareHandler.doResultIntent, which onNewIntent calls
     * when the Weibo client returns to this activity.
     */
    override fun onWbShareCancel() {
        showToast("取消分享")
    }

    override fun onWbShareFail() {
        showToast("分享失败")
    }


    override fun onWbShareSuccess() {
        showSuccessPopup()
    }

    /**
     * QQ cancel shares its toast text with the Weibo cancel callback.
     */
    override fun onCancel() {
        showToast("取消分享")
    }

    /**
     * Set by the component injection at the end of onCreate; reading it before then throws because
     * it is lateinit.
     */
    lateinit var teamEditPresenter : TeamMemberPresenter
    private var shareHandler: WbShareHandler? = null
    /**
     * Never reassigned here, so it stays 0, which shareQrToWeChat maps to a chat session;
     * momentScene (1) selects the timeline.
     */
    private var shareScene: Int = 0
    private val TAG = javaClass.simpleName

    // 微信分享结果广播，分享成功后弹出成功提示
    private val wechatReceiver = object : BroadcastReceiver() {
        // Only an extra whose value is exactly "weixin" opens the popup; other values and a
        // missing extra are ignored.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra(BroadcastActions.shareSuccess) != null
                    && "weixin" == intent.getStringExtra(BroadcastActions.shareSuccess)) {
                showSuccessPopup()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        CommonUtils.logMessage("onResult Activity: requestCode=" + requestCode + ",resultCode=" + resultCode, "222222")
        //QQ分享结果回调
        if (requestCode == 10103 || requestCode == 10104 || requestCode == 11103) {
            Tencent.handleResultData(data, this)
        }
    }

    private var teamFragment: TeamEditFragment? = null
    private lateinit var detail: Team.Details
    private var teamRole = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null extra or a null or empty id shows a toast whose follow-up cancels and goes back;
        // returning here skips setContentView and leaves detail uninitialized, which onDestroy
        // checks.
        val details = intent.getSerializableExtra("detail") as Team.Details?
        if (details == null || details.id.isNullOrEmpty()) {
            showToast("队伍信息错误") {
                setResult(Activity.RESULT_CANCELED)
                onBackPressed()
            }
            return
        }
        detail = details!!
        // Defaults to 0 when the launching intent has no "team_role" extra.
        teamRole = intent.getIntExtra("team_role", 0)
        setContentView(R.layout.activity_team_edit)
        initFragment()
        initBackButton()

        // Must run after initFragment, because the module is built from teamFragment and the
        // non-null assertion needs it to be set.
        TeamEditActivityComponent.builder().teamApplyModule(TeamApplyModule(teamFragment!!)).build().inject(this)
    }

    private fun initBackButton() {
        StatusBarUtil.setLightStatusBarMode(this)
        findViewById<ImageView>(R.id.header_back).setOnClickListener { onBackPressed() }
        // Registered only on the path where detail was set, which is why onDestroy unregisters
        // only when detail is initialized.
        registerReceiver(wechatReceiver, IntentFilter(BroadcastActions.postAction))
        // Clears the static flag so a success left over from an earlier share is not seen in
        // onResume.
        WXEntryActivity.shareSuccess = false
    }

    private fun initFragment() {
        // After recreation the fragment manager restores the fragment into the container, so it is
        // reused instead of adding a second one.
        val existingFragment = supportFragmentManager
                .findFragmentById(R.id.activity_team_container)
        if (existingFragment != null) {
            teamFragment = existingFragment as TeamEditFragment?
        }
        if (teamFragment == null) {
            // The new fragment receives detail and team_role through its arguments bundle.
            teamFragment = TeamEditFragment.instance
            val bundle = Bundle()
            bundle.putSerializable("detail", detail)
            bundle.putInt("team_role", teamRole)
            teamFragment!!.setArguments(bundle)
            val fm = supportFragmentManager
            FragmentHelper.addFragment(fm, teamFragment!!, R.id.activity_team_container)
        }

    }

    override fun onResume() {
        super.onResume()
        requestPermissions()
        if (WXEntryActivity.shareSuccess) {
            WXEntryActivity.scene
            WXEntryActivity.shareSuccess = false
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        if (::detail.isInitialized) {
            unregisterReceiver(wechatReceiver)
        }
    }

    private var qrCodeView: View? = null

    private var qrPopup: PopupWindow? = null

    /**
     * With an empty invite_url nothing is shown. The popup is built once and cached, so later
     * calls re-show the first card and do not use the fields of the details passed in.
     */
    fun showQrDialog(mTeamData: Team.Details) {
        if (TextUtils.isEmpty(mTeamData.invite_url)) {
            return
        }
        if (qrPopup != null) {
            qrPopup?.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
        } else {
            val view = View.inflate(this, R.layout.dialog_team_sqcode, null)
            qrCodeView = view.findViewById(R.id.dialog_team_sqcode_container)
            val screenShotBitmap = BlurUtils.captureScreen(this)
            val backGroudImage = view.findViewById<ImageView>(R.id.dialog_team_sqcode_background)
            val os = ByteArrayOutputStream()
            // The screenshot is encoded as a JPEG at quality 10 into a byte array, which Glide
            // loads and blurs with radius 10 and sampling 10 to form the backdrop.
            screenShotBitmap.compress(Bitmap.CompressFormat.JPEG, 10, os)
            val bs = os.toByteArray()
            Glide.with(this)
                    .load(bs)
                    .bitmapTransform(jp.wasabeef.glide.transformations.BlurTransformation(this, 10, 10))
                    .into(backGroudImage)

            val adverImage = view.findViewById<ImageView>(R.id.dialog_team_sqcode_avater)
            // The avatar falls back to icon_ranks_head while loading and on error, and it is drawn
            // with rounded corners.
            Glide.with(this).load(mTeamData.avatar)
                    .asBitmap()
                    .placeholder(R.drawable.icon_ranks_head)
                    .error(R.drawable.icon_ranks_head)
                    .transform(RoundedCornersTransformation(this))
                    .into(adverImage)
            val nameView = view.findViewById<TextView>(R.id.dialog_team_sqcode_name)
            nameView.text = mTeamData.name.toString()
            val dscView = view.findViewById<TextView>(R.id.dialog_team_sqcode_dsc)
            dscView.text = mTeamData.dsc.toString()
            val qrImage = view.findViewById<ImageView>(R.id.dialog_team_sqcode_code)
            val qrBitmap = com.d.a.a.a.f.a_2(this).c(0)
                    .a(resources.getColor(R.color.colorPrimary)).a(mTeamData.invite_url).a(null as Bitmap?).o().a()
            qrImage.setImageBitmap(qrBitmap)
            // Full screen and focusable; outside touches do not dismiss it, so the close button is
            // the visible way out.
            qrPopup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true)
            qrPopup?.let {
                it.isOutsideTouchable = false
                it.isFocusable = true
                view.isFocusableInTouchMode = true
                view.isFocusable = true
                it.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
            }

            view.findViewById<ImageView>(R.id.dialog_team_sqcode_close).setOnClickListener {
                qrPopup?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
            }
            // Each share button first dismisses the popup, then checks invite_url and qrCodeView
            // again before doing any work.
            view.findViewById<ImageView>(R.id.dialog_team_sqcode_wechat_friend).setOnClickListener {
                qrPopup?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
                if (TextUtils.isEmpty(mTeamData.invite_url)) {
                    showToast("生成二维码失败,请进入页面后重试")
                    return@setOnClickListener
                }
                if (qrCodeView == null) {
                    return@setOnClickListener
                }
                // shareScene is 0 here, so this button sends to a chat session.
                shareQrToWeChat(shareScene)
            }
            view.findViewById<ImageView>(R.id.dialog_team_sqcode_wechat_moment).setOnClickListener {
                qrPopup?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
                if (TextUtils.isEmpty(mTeamData.invite_url)) {
                    showToast("生成二维码失败,请进入页面后重试")
                    return@setOnClickListener
                }
                if (qrCodeView == null) {
                    return@setOnClickListener
                }
                shareQrToWeChat(momentScene)
            }
            view.findViewById<ImageView>(R.id.dialog_team_sqcode_webo).setOnClickListener {
                qrPopup?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
                if (TextUtils.isEmpty(mTeamData.invite_url)) {
                    showToast("生成二维码失败,请进入页面后重试")
                    return@setOnClickListener
                }
                if (qrCodeView == null) {
                    return@setOnClickListener
                }
                shareQrToWeibo()
            }
            view.findViewById<ImageView>(R.id.dialog_team_sqcode_qq).setOnClickListener {
                qrPopup?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
                if (TextUtils.isEmpty(mTeamData.invite_url)) {
                    showToast("生成二维码失败,请进入页面后重试")
                    return@setOnClickListener
                }
                if (qrCodeView == null) {
                    return@setOnClickListener
                }
                shareQrToQQ()
            }
            view.findViewById<RelativeLayout>(R.id.dialog_team_sqcode_download).setOnClickListener {
                qrPopup?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
                if (qrCodeView == null) {
                    return@setOnClickListener
                }
                // The file name joins the team name with the current user's nick_name and id. The
                // fallback adds ".jpg" and qrImagePath appends another, so a fallback of
                // "5321.jpg" becomes "5321.jpg.jpg".
                var qrName = mTeamData.name + PreferenceManager.getUser().nick_name + PreferenceManager.getUser().id
                if (TextUtils.isEmpty(qrName)) {
                    qrName = SystemClock.currentThreadTimeMillis().toString() + ".jpg"
                }
                if (TextUtils.isEmpty(mTeamData.invite_url)) {
                    showToast("保存至本地失败,请进入页面后重试")
                } else {
                    // Passing true makes saveQrImage show a toast on success or on an IOException.
                    saveQrImage(qrImagePath(qrName), true)
                }
            }
        }
    }

    private fun showSuccessPopup() {
        // Like the QR popup, it is built on first use and re-shown afterwards, with a blurred
        // screenshot taken at that first build.
        if (successPopup != null) {
            successPopup?.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
        } else {
            val view = View.inflate(this, R.layout.dialog_team_sqcode_succ, null)
            val screenShotBitmap = BlurUtils.captureScreen(this)
            val backGroudImage = view.findViewById<ImageView>(R.id.dialog_team_sqcode_succ_background)
            val os = ByteArrayOutputStream()
            screenShotBitmap.compress(Bitmap.CompressFormat.JPEG, 10, os)
            val bs = os.toByteArray()
            Glide.with(this)
                    .load(bs)
                    .bitmapTransform(jp.wasabeef.glide.transformations.BlurTransformation(this, 10, 10))
                    .into(backGroudImage)
            successPopup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true)
            successPopup?.let {
                it.isOutsideTouchable = false
                it.isFocusable = true
                view.isFocusableInTouchMode = true
                view.isFocusable = true
                it.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
            }
            view.findViewById<TextView>(R.id.dialog_team_sqcode_succ_close).setOnClickListener {
                successPopup?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
            }
        }

    }

    //二维码图片在sd卡中的路径，名称中的路径分隔符不作为目录使用
    private fun qrImagePath(qrName: String): String {
        // The file goes in the root of external storage; a name such as "A/B" becomes "A_B.jpg"
        // rather than a subdirectory.
        val baseDir = Environment.getExternalStorageDirectory()
        return File(baseDir, qrName.replace(File.separatorChar, '_') + ".jpg").absolutePath
    }

    //将二维码保存到sd卡
    private fun saveQrImage(filePath: String, isSaveLocal: Boolean = false) {
        // The drawing cache is turned on just long enough to copy the rendered card into a bitmap.
        qrCodeView?.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(qrCodeView?.drawingCache)
        qrCodeView?.isDrawingCacheEnabled = false
        val qrFile = File(filePath)
        // An existing file with the same path is deleted, so the new image replaces it.
        if (qrFile.exists()) {
            qrFile.delete()
        }
        val os = FileOutputStream(qrFile)
        try {
            if (bitmap != null) {
                // Written as a JPEG at quality 90. Flush, the success toast and the media scan run
                // only when compress does not throw.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os)
                os.flush()
                if (isSaveLocal) {
                    showToast("保存至本地成功")
                }
                // Asks the media scanner to index the file so it appears in the gallery.
                sendBroadcast(Intent().setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(qrFile)))
            }
        } catch (e: IOException) {
            if (isSaveLocal) {
                showToast("保存至本地失败,请进入页面后重试")
            }
        } finally {
            // The stream is closed on every path, and the bitmap is recycled after the file work
            // ends.
            os.close()
        }
        recycleBitmap(bitmap)
    }

    /**
     * Skips null or already recycled bitmaps, so it can be called twice on the same bitmap.
     */
    private fun recycleBitmap(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle()
            System.gc()
        }
    }

    private val momentScene = 1
    private var successPopup: PopupWindow? = null

    //微信分享
    private fun shareQrToWeChat(scene: Int) {
        qrCodeView?.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(qrCodeView?.drawingCache)
        qrCodeView?.isDrawingCacheEnabled = false
        // The 150×200 copy is used only as the message thumbnail; the full bitmap is the shared
        // image.
        val bitmapCover = Bitmap.createScaledBitmap(bitmap, 150, 200, true)
        val msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
        if (!msgApi.isWXAppInstalled()) {
            showToast("你还没有安装微信！")
        } else {
            //微信本地图片
            val imgObj = WXImageObject(bitmap)
            val msg = WXMediaMessage()
            msg.mediaObject = imgObj
            msg.thumbData = FileUtils.bitmapToBytes(bitmapCover)
            val req = SendMessageToWX.Req()
            req.transaction = System.currentTimeMillis().toString() + ""
            req.message = msg
            // 0 selects a chat session; any other value, such as momentScene (1), selects the
            // timeline.
            if (scene == 0) {
                req.scene = SendMessageToWX.Req.WXSceneSession
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline
            }
            msgApi.sendReq(req)
        }
        // Both bitmaps are recycled after the request is sent, and also when WeChat is not
        // installed.
        recycleBitmap(bitmapCover)
        recycleBitmap(bitmap)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // shareHandler is assigned in shareQrToWeibo; the returned intent is passed to the
        // WbShareCallback methods above.
        shareHandler!!.doResultIntent(intent, this)
    }

    private fun shareQrToWeibo() {
        if (!isWeiboInstalled(this)) {
            showToast("你还没有安装微博！")
            return
        }
        qrCodeView?.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(qrCodeView?.drawingCache)
        qrCodeView?.isDrawingCacheEnabled = false

        /**微博不支持直接分享bitmap，需要先将bitmap转成imageobject  */
        shareHandler = WbShareHandler(this)
        shareHandler!!.registerApp()
        val weiboMessage = WeiboMultiMessage()
        val imageObject = ImageObject()
        /**注意：分享的图片大小不能超过2M，否则不能分享成功！
         * 压缩图片大小 */
        var shareBitmap: Bitmap = bitmap
        // A bitmap over 2 MiB is shrunk by the square root of the size ratio on each side. For
        // example, 1080×1920 ARGB at 8,294,400 bytes gives a ratio near 3.955 and a root near
        // 1.989, so it becomes 543×965, about 2,095,980 bytes.
        if (bitmap.byteCount > 2 * 1024 * 1024) {
            val result = Math.sqrt(1.0 * bitmap.byteCount / (2 * 1024 * 1024))
            shareBitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.width / result).toInt(), (bitmap.height / result).toInt(), true)
        }

        imageObject.description = "跑友跑友，健康加码!"

        imageObject.setImageObject(shareBitmap)
        weiboMessage.mediaObject = imageObject
        shareHandler?.shareMessage(weiboMessage, false)
        // If no scaling happened, shareBitmap is the same object, and the second recycle is
        // skipped by the isRecycled check.
        recycleBitmap(bitmap)
        recycleBitmap(shareBitmap)

    }

    /**
     * 判断微博是否存在
     */
    private fun isWeiboInstalled(context: Context): Boolean {
        // Looks for an exact match of the package name among all installed packages; a null list
        // counts as not installed.
        val installedPackages = context.packageManager.getInstalledPackages(0)
        if (installedPackages != null) {
            val weiboApps = ArrayList<PackageInfo>()
            for (info in installedPackages) {
                // 此处也可通过模糊查询，所有含有sina关键字的应用程序
                if ("com.sina.weibo" == info.packageName) {
                    weiboApps.add(info)
                }
            }
            if (weiboApps.isNotEmpty()) {
                return true
            }
        }
        return false
    }

    private fun shareQrToQQ() {
        // Builds the name from the "team_name" intent extra and the user's invite_code, unlike the
        // save button, which uses the team name and the user id.
        var qrName = intent.getStringExtra("team_name") + PreferenceManager.getUser().nick_name + PreferenceManager.getUser().invite_code
        if (TextUtils.isEmpty(qrName)) {
            qrName = SystemClock.currentThreadTimeMillis().toString() + ".jpg"
        }
        // Saved without toasts (isSaveLocal is false). The same name gives the same path on the
        // later qrImagePath call, so QQ receives the file just written.
        saveQrImage(qrImagePath(qrName))
        //保存到本地，注意将图片文件放到存储卡中
        val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)

        val params = Bundle()
        params.putString("imageLocalUrl", qrImagePath(qrName))
        params.putString("appName", "跑友")
        params.putInt("req_type", 5)
        params.putString("title", " ")
        params.putString("summary", "跑友跑友，健康加码!")
        params.putString("targetUrl", "http://appv2.runapp.example/res/download/index.html")


        // QQ reports back through onActivityResult, which hands the data to this activity as the
        // IUiListener.
        mTencent.shareToQQ(this, params, this)
    }
}
