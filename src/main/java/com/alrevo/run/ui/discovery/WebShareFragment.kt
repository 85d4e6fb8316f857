/*
 * Hosts a WebView page inside MainIndexActivity, adds the user token to every page URL it builds,
 * and registers itself with the page's scripts as "wm_share" so the page can start sign-in, WeChat
 * Pay, photo saving and share menus. onActivityCreated must run first: it sets baseUrl, configures
 * the WebView, creates choiceDialog and installs the clients that the later steps depend on. A
 * page file input goes through onShowFileChooser, then choiceDialog, then the camera
 * (onActivityResult) or the gallery picker callback, and is answered through filePathCallback. Pay
 * and WeChat share outcomes are read in onResume from the static state of WXPayEntryActivity and
 * WXEntryActivity. QQ and Weibo outcomes come back through this class's listener methods, which
 * tell the page by calling shareSuccess().
 */
package com.alrevo.run.ui.discovery

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.Glide
import com.sina.weibo.sdk.share.WbShareCallback
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.base.dialog.CommonAlertDialog
import com.alrevo.run.model.Resp
import com.alrevo.run.model.RespWxOrder
import com.alrevo.run.share.ShareHelper
import com.alrevo.run.user.UserSignInActivity
import com.alrevo.run.social.photo.GlideImageLoader
import com.alrevo.run.util.AppConstants
import com.alrevo.run.util.BitmapUtil
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.FileUtils
import com.alrevo.run.util.PrefsStore
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.MomentsDialog
import com.alrevo.run.wxapi.WXEntryActivity
import com.alrevo.run.wxapi.WXPayEntryActivity
import kotlinx.android.synthetic.main.fragment_umaket.*
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The fragment is its own QQ (IUiListener) and Weibo (WbShareCallback) result listener. Its fields
 * are written both from JavaScript bridge threads and from the UI thread.
 */
@SuppressLint("ValidFragment", "JavascriptInterface")
class WebShareFragment : BaseFragment(), WbShareCallback, IUiListener {

    /**
     * Created in onActivityCreated before the first page load, so onShowFileChooser and
     * onActivityResult can use it without a check.
     */
    private lateinit var choiceDialog: MomentsDialog
    /**
     * Set by a cast in onAttach, so attaching to any other activity type throws
     * ClassCastException.
     */
    private var mActivity: MainIndexActivity? = null

    /**
     * Rebuilt by initPhotoPicker every time openGallery runs.
     */
    private var photoConfig: com.yancy.gallerypick.c.a_2? = null

    private var photoCallback: com.yancy.gallerypick.d.a_2? = null

    /**
     * Path of the last camera output file. addImageToGallery reads it after the capture returns.
     */
    private var imagePath: String? = null

    private var imageUri: Uri? = null
    private var clipboardManager: ClipboardManager? = null

    /**
     * Created on the first matchShare and reused afterwards. Its click listeners read the bitmap
     * fields below, so each new call's images are the ones shared.
     */
    var shareDialog: Dialog? = null
    /**
     * Full decoded image from matchShare, plus a thumbnail compressed by BitmapUtil to the 20.0
     * limit. shareBitmapsToWx recycles both after a WeChat share.
     */
    var shareBitmap: Bitmap? = null
    var shareThumb: Bitmap? = null

    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Pending WebView file-chooser callback. It must be answered exactly once, either with URIs or
     * with null, and then set to null so it is not answered again.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var tempFile: File? = null

    /**
     * Created on each Weibo click in showShareMenu. handleWeiboResult does nothing while it is
     * null.
     */
    private var weiboHandler: WbShareHandler? = null
    /**
     * Image URL from urlShare, used by every share target in showShareMenu. matchShareImageUrl is
     * the one matchShare passes to QQ.
     */
    private var shareImageUrl: String? = null
    private var matchShareImageUrl: String? = null
    /**
     * Currently requested page URL, with the token already appended.
     */
    private var url = ""
    /**
     * Saved by startWxPay and reused when onResume or launchWxPay load the payment result page.
     */
    private var callbackUrl = ""
    private var orderNo = ""
    private var orderFrom = ""
    /**
     * Starts at "-1" so the first "WeChat not installed" attempt for an order reports
     * result_code=0, and a retry of the same order does not report it again.
     */
    private var lastOrderNo = "-1"
    private var baseUrl = ""
    private var shareDesc: String = ""
    private var shareTitle: String = ""


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_umaket, container, false)
    }

    /**
     * The host activity must be a MainIndexActivity, because the bottom bar, messages and webExtra
     * all come from it.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mActivity = context as MainIndexActivity
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = activity as Context
        val rootView = root_view
        // Pads the root view by the status bar height so the page is not drawn under it.
        StatusBarUtil.addStatusBarHeight(context, rootView)
    }

    /**
     * Builds the start URL and configures the WebView and its clients. The page is loaded only at
     * the end, after every client is installed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        baseUrl = PrefsStore.router.mall_url
        // Empty extra means the mall home page, and a relative extra is appended to baseUrl. For
        // example, base B with "shop/list" gives "Bshop/list?token=T", "item?id=5" gives
        // "item?id=5&token=T", and a URL ending in "?" or "&" gets "token=T" added directly.
        var loadUrl = mActivity?.webExtra ?: ""
        if (loadUrl.isEmpty()) {
            loadUrl = "$baseUrl"
        } else if (!loadUrl.startsWith("http")) {
            loadUrl = "$baseUrl" + loadUrl
        }
        url = if (loadUrl.endsWith("?") || loadUrl.endsWith("&")) "${loadUrl}token=${PrefsStore.userToken}" else if (loadUrl.contains("?")) "${loadUrl}&token=${PrefsStore.userToken}" else "${loadUrl}?token=${PrefsStore.userToken}"
        CommonUtils.logMessage("onCreate  url = $loadUrl", logTag)
        var webSettings = web_view.settings
        // Page scripts call the @JavascriptInterface methods through this name. Those calls run on
        // a WebView background thread, which is why the bridge methods post UI work with
        // runOnUiThread.
        web_view.addJavascriptInterface(this, "wm_share")
        webSettings.pluginState = WebSettings.PluginState.ON
        webSettings.javaScriptEnabled = true
        webSettings.supportMultipleWindows()
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        // Every load goes to the network, so the appended token and new server content always
        // apply.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.setDatabaseEnabled(true)
        // The geolocation database lives in the app's private "database" directory. The !! throws
        // if the fragment is not attached.
        val dir = mActivity?.applicationContext!!.getDir("database", Context.MODE_PRIVATE)
        val dbPath = dir.path
        webSettings.setGeolocationEnabled(true)
        webSettings.setGeolocationDatabasePath(dbPath)
        webSettings.domStorageEnabled = true
        webSettings.savePassword = false
        if (Build.VERSION.SDK_INT >= 21) {
            // Lets HTTPS pages load HTTP resources on API 21 and above, where blocking is
            // otherwise possible.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        val useragent = webSettings.userAgentString
        // Appends manufacturer, OS release and a fixed app version to the default user agent, so
        // the page can tell it runs inside the app.
        webSettings.userAgentString =
                useragent + "android/" + Build.MANUFACTURER + "/" + Build.VERSION.RELEASE + "/" + "2.13.4".toLowerCase()


        // Retry after a load error: shows the spinner again, hides the warning and reloads the
        // same URL.
        oauth_warning.setOnClickListener {
            progress_show?.visibility = View.VISIBLE
            oauth_warning?.visibility = View.GONE
            web_view.reload()
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the WebView is rendered in software.
            web_view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        clipboardManager = mActivity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        choiceDialog = MomentsDialog(activity, {
            if (ContextCompat.checkSelfPermission(activity as Context,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity as Activity,
                        arrayOf(Manifest.permission.CAMERA), 1)
                clearFileCallbacks()
            } else {
                openCameraIntent()
            }
        }, {
            if (ContextCompat.checkSelfPermission(activity as Context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity as Activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 2)
                clearFileCallbacks()
            } else {
                openGallery()
            }
        })
        // Dismissing the chooser without a choice also answers the page with null.
        choiceDialog.setOnCancelListener { clearFileCallbacks() }
        web_view.requestFocusFromTouch()
        web_view.requestFocus()
        web_view.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                CommonUtils.logMessage("webViewClient onPageFinished$url", logTag)
                // The bottom bar is shown only on the mall home page, where the loaded URL equals
                // mall_url or starts with mall_url followed by "?token". Every other page hides
                // it.
                if (url.startsWith("${PrefsStore.router.mall_url}?token") || PrefsStore.router.mall_url.equals(url)) {
                    mActivity?.showBottomBar()
                } else {
                    mActivity?.hideBottomBar()
                }
                super.onPageFinished(view, url)
                progress_show?.visibility = View.GONE
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                CommonUtils.logMessage("webViewClient onPageStarted$url", logTag)
                super.onPageStarted(view, url, favicon)
                progress_show?.visibility = View.VISIBLE
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                // The failed content is cleared and the retry warning is shown instead.
                view.stopLoading()
                view.clearView()
                oauth_warning?.visibility = View.VISIBLE
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Payment schemes are handed to external apps, and a missing app surfaces as a
                // caught exception that shows a message. "tel:" links open the dialer. Returning
                // false for every other URL lets the WebView load it.
                var result = false
                CommonUtils.logMessage("webViewClient shouldOverrideUrlLoading$url", logTag)
                if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                    result = true //返回true
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                    } catch (e: Exception) {
                        if (url.startsWith("weixin://")) {
                            mActivity?.showMessage("未检测到微信客户端，请安装后重试。")
                        } else if (url.startsWith("alipays://")) {
                            mActivity?.showMessage("未检测到支付宝客户端，请安装后重试。")
                        }
                    }

                } else if (url.startsWith("tel:")) {
                    result = true //返回true
                    val intent = Intent(Intent.ACTION_DIAL,
                            Uri.parse(url))
                    startActivity(intent)
                }
                return result
            }
        }

        web_view.webChromeClient = object : WebChromeClient() {

            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
                // Grants location to every origin without keeping the grant (retain = false), so
                // the page is asked again next time.
                callback.invoke(origin, true, false)
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }

            @SuppressLint("NewApi")
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {

                // Shows the alert as a native dialog. The page's script stays blocked until OK
                // calls result.confirm(), and returning true marks the alert as handled.
                CommonAlertDialog(activity as Activity).
                        setContentText(message).setPositiveButton(R.string.txt_ok) {
                    ->
                    result.confirm()
                }.show()

                return true
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }

            override fun onShowFileChooser(mWebView: WebView, pathCallback: ValueCallback<Array<Uri>>?,
                                           fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                CommonUtils.logMessage("onShowFileChooser", "photo_path")
                // The WebView allows one chooser at a time, so an older pending callback is
                // answered with null before the new one is stored.
                if (filePathCallback != null) {
                    filePathCallback!!.onReceiveValue(null)
                }
                filePathCallback = pathCallback
                val dir = Environment.getExternalStorageDirectory().path + "/weima/temp"
                val file = File(dir)
                // mkdirs returns true only when it creates the directory, so tempFile is set only
                // on the first call after the directory is missing.
                if (file.mkdirs()) {
                    tempFile = File(dir + File.separator + "compress.jpg")
                }
                choiceDialog.show()
                // Returning true means this fragment now owns pathCallback and must answer it.
                return true
            }
        }

        web_view.loadUrl(url)

    }


    override fun onResume() {
        super.onResume()
        // Any payResult other than 10086 is treated as a pending result. For example, 0 loads
        // "callbackUrl?order_no=N&order_from=F&result_code=0", plus the token when
        // callbackTokenParam allows it. Resetting to 10086 makes the reload happen only once.
        if (WXPayEntryActivity.state.payResult != 10086) {
            CommonUtils.logMessage("go to get pay result,result_code=${WXPayEntryActivity.state.payResult}", "Pay")
            mActivity?.runOnUiThread {
                CommonUtils.logMessage("$callbackUrl?order_no=$orderNo&order_from=$orderFrom&result_code=${WXPayEntryActivity.state.payResult}", "Payresult")
                web_view.loadUrl("$callbackUrl?order_no=$orderNo&order_from=$orderFrom&result_code=${WXPayEntryActivity.state.payResult}${callbackTokenParam()}")
                WXPayEntryActivity.state.payResult = 10086
            }

        }
        // Both WeChat scenes trigger the page's shareSuccess(). The flag is cleared for every
        // scene so the same share is not reported on the next resume.
        if (WXEntryActivity.state.isShareSuccess) {
            when (WXEntryActivity.state.scene) {
                SendMessageToWX.Req.WXSceneSession -> {
                    CommonUtils.logMessage("SendMessageToWX.Req.WXSceneSession", logTag)
                    web_view.loadUrl("javascript:shareSuccess()")
                }
                SendMessageToWX.Req.WXSceneTimeline -> {
                    CommonUtils.logMessage("SendMessageToWX.Req.WXSceneTimeline", logTag)
                    web_view.loadUrl("javascript:shareSuccess()")
                }
            }
            WXEntryActivity.state.isShareSuccess = false
        }
    }

    /**
     * Applies the same URL rules as onActivityCreated. It relies on baseUrl and web_view already
     * being set there.
     */
    fun loadNewUrl(extra: String) {
        CommonUtils.logMessage("onNewIntent", logTag)

        var loadUrl = extra
        if (loadUrl.isEmpty()) {
            loadUrl = "$baseUrl"
        } else if (!loadUrl.startsWith("http")) {
            loadUrl = "$baseUrl" + loadUrl
        }
        url = if (loadUrl.endsWith("?") || loadUrl.endsWith("&")) "${loadUrl}token=${PrefsStore.userToken}" else if (loadUrl.contains("?")) "${loadUrl}&token=${PrefsStore.userToken}" else "${loadUrl}?token=${PrefsStore.userToken}"
        web_view.loadUrl(url)
    }

    /**
     * Answers any pending chooser callback with null and drops it. This ends the page's file-input
     * request with no file.
     */
    private fun clearFileCallbacks() {
        if (filePathCallback != null) {
            filePathCallback!!.onReceiveValue(null)
            filePathCallback = null
        }
        if (uploadMessage != null) {
            uploadMessage!!.onReceiveValue(null)
            uploadMessage = null
        }
    }

    private fun openCameraIntent() {

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The millisecond timestamp gives each capture a new file under weima/temp. An existing
        // file at that path is deleted, and a missing parent directory is created.
        val path = Environment.getExternalStorageDirectory().path + "/weima/temp/" + System.currentTimeMillis() + ".jpg"

        imagePath = path

        val file = File(imagePath!!)
        CommonUtils.logMessage("imagePaths = $imagePath", logTag)
        if (!file.exists()) {
            file.parentFile.mkdirs()
        } else if (file.exists()) {
            file.delete()
        }

        imageUri = Uri.fromFile(file)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val contentUri = FileProvider.getUriForFile(activity, activity.applicationContext.packageName + ".FileProvider", file)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        }

        startActivityForResult(intent, IMAGE_CAPTURE_REQUEST)
    }

    fun openGallery() {
        // The picker configuration is built fresh before each launch, so its callback always
        // refers to the current filePathCallback.
        initPhotoPicker()
        com.yancy.gallerypick.c.b_2.a().a(photoConfig).a(activity)
    }

    fun initPhotoPicker() {
        // Of the overrides shown, the list callback returns the first path to the page as a file
        // URI and b() cancels the pending chooser. It expects at least one path, and the remaining
        // overrides do nothing.
        photoCallback = object : com.yancy.gallerypick.d.a_2 {
            override fun a(photoList: List<String>) {

                CommonUtils.logMessage("photoList[0]=" + photoList[0], "photo_path")

                val file = File(photoList[0])

                if (filePathCallback != null) {
                    val results = arrayOf(Uri.fromFile(file))
                    filePathCallback!!.onReceiveValue(results)
                    filePathCallback = null
                }
            }

            override fun a() {
            }

            override fun b() {
                clearFileCallbacks()
            }

            override fun c() {

            }

            override fun d() {

            }
        }
        photoConfig = com.yancy.gallerypick.c.a_2.a_3()
                .a(GlideImageLoader())
                .a(photoCallback)
                .a(false, 1)
                .a(false)
                .a(false, 1f, 1f, 500, 500)
                .c(false)
                .a("com.alrevo.run.FileProvider")
                .a()
    }

    private fun addImageToGallery() {
        insertImageToMediaStore(File(imagePath!!))
    }

    /**
     * Registers the captured JPEG by absolute path in external media, so it appears in the
     * gallery.
     */
    private fun insertImageToMediaStore(imageFile: File) {
        val contentValues = ContentValues()
        contentValues.put(MediaStore.MediaColumns.DATA, imageFile.absolutePath)
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        activity?.contentResolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        CommonUtils.logMessage("$requestCode;$resultCode")
        choiceDialog.dismiss()
        // Nothing is pending (for example, it was already cancelled), so there is nothing to
        // deliver.
        if (uploadMessage == null && filePathCallback == null) {
            return
        }
        choiceDialog.dismiss()
        var results = Uri.parse("")

        if (requestCode == IMAGE_CAPTURE_REQUEST) {
            // A cancelled capture ends the page's request with null. A successful one first
            // registers the photo, then returns imageUri.
            if (resultCode == Activity.RESULT_CANCELED) {
                CommonUtils.logMessage("resultcode = canceled", "photo_path")
                clearFileCallbacks()
                return
            } else {
                addImageToGallery()
                results = imageUri
            }
        }

        // The result goes to whichever callback style is pending, and each is cleared after its
        // single answer.
        if (filePathCallback != null) {
            val result = arrayOf(results)
            filePathCallback!!.onReceiveValue(result)
            filePathCallback = null
        }

        if (uploadMessage != null) {
            uploadMessage!!.onReceiveValue(results)
            uploadMessage = null
        }
    }

    @JavascriptInterface
    fun go2Login() {
        CommonUtils.logMessage("go2Login", logTag)
        // Called by the page to open the native sign-in screen.
        mActivity?.startActivity(Intent(mActivity, UserSignInActivity::class.java))
    }

    /**
     * 启动微信支付
     */
    @JavascriptInterface
    fun startWxPay(order_no: String, order_from: String, callback_url: String) {
        // Order data is saved here because the result page is loaded later, from onResume or
        // launchWxPay, after the request below completes asynchronously.
        CommonUtils.logMessage("调起微信支付", logTag)
        callbackUrl = callback_url
        orderNo = order_no
        orderFrom = order_from
        requestWxOrder(order_no, order_from)
    }

    private fun callbackTokenParam(): String {
        // The token is sent only to the same host as baseUrl. A callback on that host gets
        // "&token=T". Another host, or a URL whose host parses as null, gets "".
        val host = Uri.parse(callbackUrl).host
        return if (host != null && host == Uri.parse(baseUrl).host) "&token=${PrefsStore.userToken}" else ""
    }


    private fun requestWxOrder(orderNo: String, orderFrom: String) {
        // Payment proceeds only when the HTTP call succeeded, the body exists, its code is 1 and
        // data is non-null. Every other outcome, including a network failure, shows the
        // payment-failed message.
        apiService.wxPayService().getWxOrder(orderNo, orderFrom).enqueue(object : Callback<Resp<RespWxOrder>> {
            override fun onResponse(call: Call<Resp<RespWxOrder>>?, response: Response<Resp<RespWxOrder>>?) {
                val payOrderResp = response?.body()
                if (response != null && response.isSuccessful && payOrderResp != null && payOrderResp.code == 1 && payOrderResp.data != null) {
                    launchWxPay(payOrderResp.data)
                } else {
                    mActivity?.showMessage("支付失败！")
                }
            }

            override fun onFailure(call: Call<Resp<RespWxOrder>>?, t: Throwable?) {
                mActivity?.showMessage("支付失败！")
            }

        })
    }

    private fun launchWxPay(order: RespWxOrder?) {
        val api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID")
        // Without WeChat installed, the callback page gets result_code=0 once per order number,
        // and the message is shown on every attempt.
        if (!api.isWXAppInstalled) {
            CommonUtils.logMessage("mpreorder=$lastOrderNo  morder_no=$orderNo", "WXInstall")
            if (lastOrderNo != orderNo) {
                mActivity?.runOnUiThread {
                    web_view.loadUrl("$callbackUrl?order_no=$orderNo&order_from=$orderFrom&result_code=0${callbackTokenParam()}")
                }
                lastOrderNo = orderNo
            }
            mActivity?.showMessage("你还没有安装微信！")
        } else {

            // The PayReq fields are copied from the server order, and sendReq runs off the main
            // thread. The result comes back later through WXPayEntryActivity.state, which onResume
            // reads.
            Thread(Runnable {
                val req = PayReq()
                req.appId = "YOUR_WX_APP_ID"
                req.partnerId = order?.partnerid
                req.prepayId = order?.prepayid
                req.packageValue = order?.packages
                req.nonceStr = order?.nonceStr
                req.timeStamp = order?.timeStamp
                req.sign = order?.paySign

                CommonUtils.logMessage("发送调起微信的请求", "Pay")
                api.sendReq(req)
            }).start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * 将网络恶图像转成bitmap
     */
    @JavascriptInterface
    fun matchShare(originBitmapUrl: String) {
        // Glide's get() blocks, so the download runs on a new thread. Int.MIN_VALUE for both sizes
        // is Glide's original-size value. Decoding, the thumbnail and the dialog are then done on
        // the UI thread, and any exception means no dialog is shown.
        var imageFile: File? = null
        val thread = Thread {
            // An empty URL ends the thread without showing anything.
            if (TextUtils.isEmpty(originBitmapUrl)) return@Thread
            try {
                imageFile = Glide.with(context).load(originBitmapUrl).downloadOnly(Int.MIN_VALUE, Int.MIN_VALUE).get()
                activity?.runOnUiThread {
                    val inputStream = FileInputStream(imageFile)
                    shareBitmap = BitmapFactory.decodeStream(inputStream)
                    inputStream.close()
                    shareThumb = BitmapUtil.compressToSize(shareBitmap, 20.0)
                    matchShareImageUrl = originBitmapUrl

                    // A later call only re-shows the existing dialog, because its listeners read
                    // the refreshed fields.
                    if (shareDialog != null) {
                        shareDialog?.show()
                    } else {
                        shareDialog = Dialog(context, R.style.BottomDialog)
                        val inflater = LayoutInflater.from(context)
                        val view = inflater.inflate(R.layout.dialog_content_web_share, null)
                        shareDialog?.setContentView(view)

                        val dialogWindow = shareDialog!!.window
                        val m = activity?.windowManager
                        val d = m?.defaultDisplay
                        val p = dialogWindow.attributes
                        // Dialog width is 92% of the screen. For example, a 1080-pixel-wide
                        // display gives 993 pixels.
                        p.width = (d!!.width * 0.92).toInt()
                        dialogWindow.attributes = p

                        // Type 0 sends to a WeChat chat and type 1 to Moments. The Weibo button
                        // here only closes the dialog.
                        view.findViewById<View>(R.id.share_wechat).setOnClickListener {
                            if (shareThumb != null && shareBitmap != null) {
                                shareBitmapsToWx(shareThumb, shareBitmap, 0)
                            }
                            shareDialog?.dismiss()
                        }
                        view.findViewById<View>(R.id.share_moment).setOnClickListener {
                            if (shareThumb != null && shareBitmap != null) {
                                shareBitmapsToWx(shareThumb, shareBitmap, 1)
                            }
                            shareDialog?.dismiss()
                        }
                        view.findViewById<View>(R.id.share_sina).setOnClickListener {
                            shareDialog?.dismiss()
                        }
                        view.findViewById<View>(R.id.share_qq).setOnClickListener {
                            sendQqShare(matchShareImageUrl)
                            shareDialog?.dismiss()
                        }

                        shareDialog?.window!!.setGravity(Gravity.BOTTOM)
                        shareDialog?.setCanceledOnTouchOutside(true)
                        shareDialog?.window!!.setWindowAnimations(R.style.BottomDialog_Animation)
                        shareDialog?.show()
                    }
                }
            } catch (e: Exception) {
                // 图片获取失败时不显示分享框
            }
        }
        thread.start()
    }

    /**
     * 保存网络图片至本地
     */
    @JavascriptInterface
    fun downLoadPhoto(photoUrl: String) {
        // Copies a network image into AppConstants.STORAGE_ROOT under a timestamp name on a
        // background thread. Success and failure are both reported on the UI thread.
        if (TextUtils.isEmpty(photoUrl)) return
        val thread = Thread {
            var inputStream: FileInputStream? = null
            var outputStream: FileOutputStream? = null
            var photoFile: File? = null
            try {
                val root = File(AppConstants.STORAGE_ROOT)
                // mkdir creates only the last path level, so the parent of STORAGE_ROOT must
                // already exist.
                if (!root.exists()) root.mkdir()
                val photo = File(root, System.currentTimeMillis().toString() + ".jpg")
                photoFile = photo
                if (!photo.exists()) {
                    photo.createNewFile()
                }
                // No download happens if the activity is finishing. The Glide cache file is copied
                // in 1024-byte chunks until read returns -1.
                if (!mActivity!!.isFinishing) {
                    val file = Glide.with(context).load(photoUrl).downloadOnly(Int.MIN_VALUE, Int.MIN_VALUE).get()
                    inputStream = FileInputStream(file)
                    val data = ByteArray(1024)
                    outputStream = FileOutputStream(photo)
                    var length = inputStream!!.read(data)
                    while (length != -1) {
                        outputStream!!.write(data, 0, length)
                        length = inputStream!!.read(data)
                    }
                    outputStream!!.flush()
                    // The media scanner broadcast makes the new file visible in the gallery.
                    mActivity?.runOnUiThread {
                        if (!mActivity!!.isFinishing) {
                            mActivity?.showMessage("图片下载成功")
                            // 最后通知图库更新
                            mActivity?.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                                    .setData(Uri.fromFile(File(photo.absolutePath))))
                        }
                    }
                }
            } catch (e: Exception) {
                // The empty or partial file is removed on any failure.
                photoFile?.delete()
                mActivity?.runOnUiThread {
                    if (mActivity?.isFinishing == false) mActivity?.showMessage("图片下载失败")
                }
            } finally {
                // Runs on both success and failure. Either stream may still be null if the failure
                // came before it was opened.
                outputStream?.flush()
                inputStream?.close()
                outputStream?.close()
            }
        }
        thread.start()
    }


    /**
     * QQ分享
     */
    private fun sendQqShare(imageUrl: String?) {
        // req_type 1 with the fixed title, summary and target URL. The result reaches onComplete,
        // onError or onCancel through this fragment as listener.
        val tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context)
        val params = Bundle()
        params.putString("imageUrl", imageUrl)
        params.putString("appName", "示例应用")
        params.putInt("req_type", 1)
        params.putString("title", "示例应用")
        params.putString("summary", "示例应用，健康加码!")
        params.putString("targetUrl", "http://app.example/res/download/index.html")
        tencent.shareToQQ(mActivity, params, this)
    }

    /**
     * Type 0 means a WeChat chat and any other value means Moments. Both bitmaps are recycled
     * afterwards, even when WeChat is missing, so matchShare must run again before the next share.
     */
    private fun shareBitmapsToWx(thumb: Bitmap?, bitmap: Bitmap?, type: Int) {

        val api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID")
        if (!api.isWXAppInstalled) {
            mActivity?.showMessage("你还没有安装微信！")
        } else {

            val imgObj = WXImageObject(bitmap)
            val msg = WXMediaMessage()
            msg.mediaObject = imgObj
            msg.thumbData = FileUtils.bitmapToBytes(thumb!!)
            val req = SendMessageToWX.Req()
            req.transaction = "" + System.currentTimeMillis()
            req.message = msg
            when (type) {
                0 -> {
                    req.scene = SendMessageToWX.Req.WXSceneSession
                }
                else -> {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline
                }
            }
            api.sendReq(req)
        }
        recycleBitmap(thumb)
        recycleBitmap(bitmap)
    }

    private fun recycleBitmap(bitmap: Bitmap?) {
        // Frees the pixel memory now, then asks for garbage collection.
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
            System.gc()
        }
    }


    @JavascriptInterface
    fun urlShare(link: String, title: String, desc: String, imgUrl: String) {
        shareTitle = title
        shareDesc = desc
        shareImageUrl = imgUrl
        if (link.isEmpty() || shareTitle.isEmpty() || shareDesc.isEmpty() || shareImageUrl.isNullOrEmpty()) return
        mActivity?.runOnUiThread {
            showShareMenu(link)
        }
    }

    @JavascriptInterface
    fun urlShare(link: String, title: String, desc: String, imgUrl: String, shareTypes: Array<String>) {
        shareTitle = title
        shareDesc = desc
        shareImageUrl = imgUrl
        if (link.isEmpty() || shareTitle.isEmpty() || shareDesc.isEmpty() || shareImageUrl.isNullOrEmpty()) return
        mActivity?.runOnUiThread {
            showShareMenu(link, shareTypes)
        }
    }

    /**
     * A null or empty shareTypes shows every target. Names not in the list hide their button. For
     * example, ["wechat","qq"] hides Moments and Weibo, and because 2 < SHARE_OPTION_LIMIT it also
     * hides share_divider and share_top.
     */
    private fun showShareMenu(link: String, shareTypes: Array<String>? = null) {
        val shareBottomMenu = Dialog(context, R.style.BottomDialog)
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_content_run_share, null)
        shareBottomMenu.setContentView(view)
        val dialogWindow = shareBottomMenu.window
        val m = activity.windowManager
        val d = m.defaultDisplay //获取屏幕宽、高用
        val p = dialogWindow.attributes //获取对话框当前的参数值
        p.width = (d.width * 0.92).toInt() //宽度设置为屏幕的0.92
        dialogWindow.attributes = p
        shareTypes?.run {
            if (this.isNotEmpty()) {
                val typeList = this.toList()
                if (!typeList.contains("wechat")) {
                    view.findViewById<View>(R.id.share_wechat).visibility = View.GONE
                }
                if (!typeList.contains("pengyouquan")) {
                    view.findViewById<View>(R.id.share_moment).visibility = View.GONE
                }
                if (!typeList.contains("weibo")) {
                    view.findViewById<View>(R.id.share_sina).visibility = View.GONE
                }
                if (!typeList.contains("qq")) {
                    view.findViewById<View>(R.id.share_qq).visibility = View.GONE
                }
                if (this.size < SHARE_OPTION_LIMIT) {
                    view.findViewById<View>(R.id.share_divider).visibility = View.GONE
                    view.findViewById<View>(R.id.share_top).visibility = View.GONE
                }
            }
        }

        // The menu closes at once, and the share happens when Glide finishes loading the image.
        // WXSceneSession is recorded in WXEntryActivity.state so onResume can report the result.
        view.findViewById<View>(R.id.share_wechat).setOnClickListener {
            Glide.with(this)
                    .load(shareImageUrl)
                    .asBitmap()
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap?, transition: GlideAnimation<in Bitmap>?) {
                            val shareHelper = ShareHelper(activity.applicationContext, null)
                            shareHelper.shareByScene(1, link, shareTitle, shareDesc, resource!!)
                            WXEntryActivity.state.scene = SendMessageToWX.Req.WXSceneSession
                        }
                    })
            shareBottomMenu.dismiss()
        }
        // Same flow as the chat button, passing 0 to shareByScene and recording WXSceneTimeline.
        view.findViewById<View>(R.id.share_moment).setOnClickListener {
            Glide.with(this)
                    .load(shareImageUrl)
                    .asBitmap()
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap?, transition: GlideAnimation<in Bitmap>?) {
                            val shareHelper = ShareHelper(activity.applicationContext, null)
                            shareHelper.shareByScene(0, link, shareTitle, shareDesc, resource!!)
                            WXEntryActivity.state.scene = SendMessageToWX.Req.WXSceneTimeline
                        }
                    })
            shareBottomMenu.dismiss()
        }
        view.findViewById<View>(R.id.share_qq).setOnClickListener {
            // This fragment is passed as listener, so a completed QQ share reaches onComplete.
            val shareHelper = ShareHelper(mActivity!!, this@WebShareFragment)
            shareHelper.shareToQQ(link, shareTitle, shareDesc, shareImageUrl!!)
            shareBottomMenu.dismiss()
        }
        view.findViewById<View>(R.id.share_sina).setOnClickListener {
            // A new handler is registered on each click and kept in weiboHandler, so
            // handleWeiboResult can deliver the result to onWbShareSuccess. The image is loaded at
            // 100×100.
            weiboHandler = WbShareHandler(activity)
            weiboHandler!!.registerApp()
            Glide.with(this)
                    .load(shareImageUrl)
                    .asBitmap()
                    .override(100, 100)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap?, transition: GlideAnimation<in Bitmap>?) {
                            val shareHelper = ShareHelper(context, null)
                            shareHelper.shareToWeibo(weiboHandler!!, link, shareTitle, shareDesc, resource!!, shareTitle)
                        }
                    })
            shareBottomMenu.dismiss()
        }
        view.findViewById<View>(R.id.share_copy).setOnClickListener {
            // The !! relies on clipboardManager having been set in onActivityCreated.
            clipboardManager!!.text = link
            mActivity?.showMessage("复制成功！")
            shareBottomMenu.dismiss()
        }
        shareBottomMenu.window!!.setGravity(Gravity.BOTTOM)
        shareBottomMenu.setCanceledOnTouchOutside(true)
        shareBottomMenu.window!!.setWindowAnimations(R.style.BottomDialog_Animation)
        shareBottomMenu.show()
    }

    /**
     * A completed QQ share tells the page through its shareSuccess() function. Errors and cancels
     * are ignored.
     */
    override fun onComplete(response: Any?) {
        mActivity?.showMessage("分享成功")
        web_view.loadUrl("javascript:shareSuccess()")
    }

    override fun onError(error: UiError?) {
    }

    override fun onCancel() {
    }

    /**
     * Weibo success is reported to the page the same way as QQ. Cancel and failure do nothing.
     */
    override fun onWbShareSuccess() {
        mActivity?.showMessage("分享成功")
        web_view.loadUrl("javascript:shareSuccess()")
    }

    override fun onWbShareCancel() {
    }

    override fun onWbShareFail() {
    }

    fun handleQqResult(intent: Intent?) {
        // Passes a QQ result intent to the Tencent SDK, which calls back into this fragment's
        // IUiListener methods.
        Tencent.handleResultData(intent, this)
    }

    fun handleWeiboResult(intent: Intent?) {
        weiboHandler?.doResultIntent(intent, this)
    }

    fun notifyNativeBack() {
        // Calls the page's Native_backListener() so the page can handle the back action. The
        // script's return value is discarded.
        web_view.evaluateJavascript("javascript:Native_backListener()", NoOpValueCallback)
    }


    override fun onDestroyView() {
        // The WebView is detached from its parent before it is destroyed, with loading stopped and
        // JavaScript turned off first, so no page code runs against a destroyed view.
        if (web_view != null) {
            val parent = web_view.parent
            parent?.run {
                (parent as ViewGroup).removeView(web_view)
            }
            web_view.stopLoading()
            web_view.settings.javaScriptEnabled = false
            web_view.clearHistory()
            web_view.clearView()
            web_view.removeAllViews()
            web_view.destroy()
        }
        super.onDestroyView()
    }


    companion object {
        /**
         * IMAGE_CAPTURE_REQUEST is kept distinct from the permission request codes 1 and 2. A
         * share type list shorter than SHARE_OPTION_LIMIT hides the menu's top section.
         */
        private const val IMAGE_CAPTURE_REQUEST = 3
        private const val SHARE_OPTION_LIMIT = 4
    }
}
