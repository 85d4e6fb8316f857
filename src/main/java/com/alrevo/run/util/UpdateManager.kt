/*
 * Runs the startup update check and then the home-screen ad popup, through one process-wide
 * UpdateManager. checkVersion uses stored preferences to decide whether to ask the server for
 * version info. requestVersion shows the update dialog when the server returns a version. A
 * skipped check, a failed request, an empty version or a declined optional update each go on to
 * checkAdSchedule. Accepting an update binds DownloadApkService, shows progress in a blocking
 * dialog for forced updates, compares the downloaded APK's package and signatures with the
 * installed app, then starts the system installer and exits the process. The ad branch fetches or
 * reuses cached ad data, filters it by show type and validity window, and shows an image dialog
 * whose tap leads to a tab, an activity or a web page.
 */
package com.alrevo.run.util

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.sina.weibo.sdk.utils.LogUtil
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.R
import com.alrevo.run.WebViewActivity
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.model.MainAdvertise
import com.alrevo.run.model.Resp
import com.alrevo.run.model.VersionBean
import com.alrevo.run.service.DownloadApkService
import com.alrevo.run.widget.DownloadProgressDialog
import com.alrevo.run.widget.UpdateDialog
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The private constructor means the only instance is the one built by SingletonHolder, so dialogs,
 * the service connection and lastCheckTime are shared by every caller.
 */
class UpdateManager private constructor() {

    companion object {

        /**
         * Reading this property touches SingletonHolder, and Kotlin initializes that object on
         * first access, so the manager is created lazily and only once.
         */
        val instance: UpdateManager
                get() {
                    return SingletonHolder.appUpdater
                }

        /**
         * Returns the same singleton as instance.
         */
        fun getApiManager() = instance
    }

    /**
     * Holds the ServiceGenerator object, whose generalService and activitiesService issue the
     * version, ad and auth-code requests.
     */
    val apiManager: ServiceGenerator = ServiceGenerator

    /**
     * Kept between calls so showUpdateDialog can show an existing dialog again instead of building
     * a second one, and so onDownloadFailed can reopen it.
     */
    private var updateDialog: UpdateDialog? = null
    /**
     * Context the current updateDialog was built with; a different context forces a rebuild,
     * because a dialog belongs to the context that created it.
     */
    private var updateDialogContext: Context? = null
    /**
     * Progress dialog used only for forced updates; onDownloadFailed sets it back to null so the
     * next download builds a fresh one.
     */
    private var forceDialog: DownloadProgressDialog? = null
    /**
     * Built once per download in onStart; onProgress pushes progress values through it.
     */
    private var forceDialogBuilder: DownloadProgressDialog.Builder? = null
    /**
     * Replaced on every downloadApk call; each connection unbinds itself when its download
     * finishes or fails.
     */
    private var serviceConnection: ServiceConnection? = null
    /**
     * Starts at construction time and is reset at the start of each checkVersion; its date key is
     * compared with the stored update time to limit optional prompts to once per date key.
     */
    private var lastCheckTime: Long = System.currentTimeMillis() //最后一次检测时间

    //单例
    private object SingletonHolder {
        // Created the first time SingletonHolder is accessed, through UpdateManager.instance.
        val appUpdater = UpdateManager()
    }

    //检查版本更新
    fun checkVersion(context: Context, force: Boolean) {

        // Must be set before the date-key comparison below, so that comparison uses the current
        // time.
        lastCheckTime = System.currentTimeMillis()
        val pm: PackageManager = BaseApplication.instance!!.packageManager
        // The installed versionName is used both to detect that an upgrade happened and as the
        // local version sent to the server.
        val versionName: String = pm.getPackageInfo(BaseApplication.instance!!.packageName, 0).versionName

        // When a forced update was accepted earlier, the daily limit below does not apply: the
        // check repeats until the installed version changes.
        if (PreferenceManager.getIsForce()) {
            //版本号已变化，清除强制更新标记
            if (versionName != PreferenceManager.getVersionV()) {
                // Example: VersionV stored "1.2.0" when the forced update was accepted; after the
                // new build is installed versionName reads "1.3.0", so the flag is cleared, the
                // new version is recorded and no request is made this time.
                PreferenceManager.setIsForce(false)
                PreferenceManager.setVersionV(versionName)
                checkAdSchedule(context)
                return
            }
        } else if (CalendarUtils.getDateKey(PreferenceManager.getUpdateData()) == CalendarUtils.getDateKey(lastCheckTime)) {
            checkAdSchedule(context)
            return
        }
        // Reached when the forced flag is set and the installed version is unchanged, or when the
        // stored update time falls on a different date key.
        requestVersion(versionName, context, force)
    }

    //请求版本信息
    fun requestVersion(local: String, context: Context, force: Boolean) {
        // Only a forced check sends the device id from StatusBarUtil; otherwise an empty string is
        // sent in its place.
        val buvid: String = if (force) {
            //强制检测版本升级   直接获取buvid
            StatusBarUtil.getDeviceId(context)
        } else {
            //不需要buvid
            ""
        }
        // Sends the platform, installed version, device id and device model; if getTheVersionInfo
        // returns null, ?.enqueue does nothing and neither the dialog nor the ad check runs.
        apiManager.generalService.getTheVersionInfo("android", local, buvid, StatusBarUtil.getDeviceModel())
                ?.enqueue(object : Callback<Resp<VersionBean>> {
                    override
                    fun onResponse(call: Call<Resp<VersionBean>>, response: Response<Resp<VersionBean>>) {
                        // Any transport failure, non-success HTTP status, business code other than
                        // 1 or missing data is handled like "no update" and continues to the ad
                        // check.
                        if (response == null || !response.isSuccessful || response.body()?.code != 1 || response.body()?.data == null) {
                            LogUtil.d("upadate_version", "get data from server is failur the errorcode is")
                            checkAdSchedule(context)
                            return
                        } else {
                            // The !! assertions hold because the check above already returned when
                            // body or data was null.
                            val versionInfo: VersionBean = response.body()!!.data!!
                            // An empty version string from the server means nothing newer is
                            // offered.
                            if (TextUtils.isEmpty(versionInfo?.version)) {
                                LogUtil.d("upadate_version", "don't need updata")
                                checkAdSchedule(context)
                                return
                            }
                            // Passes the installed version on so that a forced accept can record
                            // it as VersionV.
                            showUpdateDialog(versionInfo, context, local)
                        }
                    }

                    override
                    fun onFailure(call: Call<Resp<VersionBean>>, t: Throwable) {
                        LogUtil.d("upadate_version", "check failure" + t)
                        checkAdSchedule(context)
                    }
                })
    }

    //显示版本更新懂得弹窗
    fun showUpdateDialog(version: VersionBean, context: Context, local: String) {
        // Builds a new dialog only when there is none or the caller's context changed; a later
        // call with the same context shows the dialog built earlier, with the version text it was
        // built with.
        if (updateDialog == null || updateDialogContext !== context) {  //  update version dialog have show ,to avoid show twice
            updateDialogContext = context
            // force 0 gives a dialog with an update button and a later button; any other value
            // gives a single-button dialog that cannot be dismissed.
            if (version.force == 0) {
                // The update button starts the background download and records the time, so
                // checkVersion does not prompt again in the same date-key period.
                updateDialog = UpdateDialog.UpdateDialogBuilder(context)
                        .setVersionInfo("v" + version.version, version.dsc)
                        .setUpdateButton("立即更新", View.OnClickListener {
                            (Toast.makeText(context, "已在后台下载", Toast.LENGTH_SHORT)).show()
                            updateDialog!!.dismiss()
                            downloadApk(context, version)
                            PreferenceManager.setUpdateData(System.currentTimeMillis())
                        })
                        .setRefuseButton("稍后再试", View.OnClickListener {
                            // Declining also records the time, which sets the same once-per-period
                            // limit, and then continues to the ad flow because no download will
                            // start.
                            updateDialog!!.dismiss()
                            PreferenceManager.setUpdateData(System.currentTimeMillis())
                            checkAdSchedule(context)
                        }).createDualButtonDialog()
            } else {
                // The single button is the only way out of the forced dialog; it downloads and
                // stores the forced flag together with the installed version.
                updateDialog = UpdateDialog.UpdateDialogBuilder(context)
                        .setVersionInfo("v" + version.version, version.dsc)
                        .setConfirmButton("立即更新", View.OnClickListener {
                            updateDialog!!.dismiss()
                            PreferenceManager.setUpdateData(System.currentTimeMillis())
                            downloadApk(context, version)
                            // Together with VersionV set to the current local version, this flag
                            // makes checkVersion ask again on every launch until the installed
                            // versionName differs.
                            PreferenceManager.setIsForce(true)
                            PreferenceManager.setVersionV(local)
                        }).createSingleButtonDialog()
                // Touching outside and the back key are both blocked, so the forced dialog closes
                // only through its button.
                updateDialog!!.setCanceledOnTouchOutside(false)
                updateDialog!!.setOnKeyListener(object : DialogInterface.OnKeyListener {
                    override fun onKey(di: DialogInterface, i: Int, event: KeyEvent): Boolean {
                        // Returning true consumes the back key while the dialog is showing; any
                        // other key, or a hidden dialog, passes through.
                        return if (i == KeyEvent.KEYCODE_BACK && (updateDialog != null) && updateDialog!!.isShowing) {
                            true
                        } else {
                            false
                        }
                    }
                })

            }
        }

        // Shows the newly built or the kept dialog in both branches.
        updateDialog!!.show()
    }

    //下载apk文件
    fun downloadApk(context: Context, version: VersionBean) {

        // A missing URL is passed to the service as an empty string.
        val url = version.url ?: ""

        run {
            // The callback below runs only after bindService connects, so all download handling
            // starts from onServiceConnected.
            serviceConnection = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName, service: IBinder) {
                    // Captures this connection so each callback can unbind the same one, even
                    // after the serviceConnection field is replaced by a later download.
                    val connection: ServiceConnection = this
                    (service as DownloadApkService.DownloadBinder).service.download(url, object : DownloadApkService.DownloadCallback {
                        override fun onStart() {
                            // Only forced updates show progress; an optional update downloads with
                            // just the earlier toast.
                            if (version.force == 1) {
                                // The builder and dialog are created once per download cycle;
                                // onDownloadFailed clears both so a retry builds new ones.
                                if (forceDialogBuilder == null) {
                                    forceDialogBuilder = DownloadProgressDialog.Builder(context).setVersion("v" + version.version)
                                    forceDialog = forceDialogBuilder!!.create()
                                    forceDialog!!.setCanceledOnTouchOutside(false)
                                    forceDialog!!.setOnKeyListener(object : DialogInterface.OnKeyListener {
                                        override fun onKey(di: DialogInterface, i: Int, event: KeyEvent): Boolean {
                                            // Same back-key blocking as the forced update dialog,
                                            // so the progress dialog cannot be dismissed during
                                            // the download.
                                            return if (i == KeyEvent.KEYCODE_BACK && (forceDialog != null) && forceDialog!!.isShowing) {
                                                true
                                            } else {
                                                false
                                            }
                                        }
                                    })
                                }
                                forceDialog!!.show()
                            }
                        }

                        override fun onProgress(progress: Int) {
                            if (version.force == 1) {
                                // Forwards the progress value to the builder, which onStart
                                // created for forced updates.
                                forceDialogBuilder!!.setProgress(progress)
                            }
                        }

                        override fun onComplete(apk: File) {
                            // The installer is started only for an APK whose package name and
                            // signing certificates match the installed app; otherwise it is
                            // handled like a download error.
                            if (!isSignedLikeInstalledApp(apk)) {
                                context.unbindService(connection)
                                onDownloadFailed(context, version)
                                return
                            }
                            try {
                                //apk 安装配置
                                val authority = BaseApplication.instance!!.packageName + ".FileProvider"
                                val uriForFile: Uri = FileProvider.getUriForFile(BaseApplication.instance!!, authority, apk)
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                // From Android 7.0 the APK goes to the installer as a content URI
                                // with read permission granted; older versions receive a plain
                                // file URI.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    //Android 7.0之后的需要使用内容提供器
                                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    intent.setDataAndType(uriForFile, "application/vnd.android.package-archive")
                                } else {
                                    //Android 7.0以前的处理方式
                                    intent.setDataAndType(Uri.fromFile(apk),
                                            "application/vnd.android.package-archive")

                                }
                                context.startActivity(intent)
                                // Ends the process right after handing the APK to the installer,
                                // so the lines after the try run only if something inside it
                                // throws.
                                System.exit(0)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // Reached only when an exception was caught above; it releases the
                            // service binding.
                            context.unbindService(connection)
                        }

                        // A service-reported error unbinds and goes through the same failure
                        // handling as a rejected APK.
                        override fun onError(msg: String) {
                            context.unbindService(connection)
                            onDownloadFailed(context, version)

                        }

                    })
                }

                // Nothing is cleaned up here; each download unbinds itself in onComplete or
                // onError.
                override fun onServiceDisconnected(name: ComponentName) {
                }

            }

        }
        val intent = Intent(context, DownloadApkService::class.java)
        // BIND_AUTO_CREATE starts DownloadApkService if needed; the download begins from
        // onServiceConnected above, not from this call.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    //下载失败：关闭进度弹窗并提示，强制更新时重新显示更新弹窗
    private fun onDownloadFailed(context: Context, version: VersionBean) {
        // Clearing the dialog and its builder makes the next onStart build a new progress dialog
        // instead of reusing the one dismissed here.
        forceDialog?.dismiss()
        forceDialog = null
        forceDialogBuilder = null
        Toast.makeText(context, "下载失败，请重试", Toast.LENGTH_SHORT).show()
        // A forced update shows its blocking dialog again so the user can retry; an optional
        // update ends with the toast only.
        if (version.force == 1) updateDialog?.show()
    }

    //校验下载的apk与当前应用包名、签名一致
    private fun isSignedLikeInstalledApp(apk: File): Boolean {
        // Any exception while reading package info makes the check return false, so the installer
        // is not started.
        return try {
            val app = BaseApplication.instance!!
            val pm: PackageManager = app.packageManager
            // getPackageArchiveInfo returns null when the file cannot be parsed as a package,
            // which ends the check with false.
            val archive = pm.getPackageArchiveInfo(apk.absolutePath, PackageManager.GET_SIGNATURES) ?: return false
            if (archive.packageName != app.packageName) return false
            val archiveSignatures = archive.signatures ?: return false
            val installedSignatures = pm.getPackageInfo(app.packageName, PackageManager.GET_SIGNATURES).signatures ?: return false
            // Comparing sets ignores order and duplicates: an archive signed [A, B] matches an
            // installed [B, A]. An empty archive signature array always fails.
            archiveSignatures.isNotEmpty() && archiveSignatures.toSet() == installedSignatures.toSet()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    //获取当前应用的版本号
    fun getVersionName(): String {
        val pm: PackageManager = BaseApplication.instance!!.packageManager
        // Same lookup as in checkVersion; loadMainAd sends this value with the ad request.
        val versionName: String = pm.getPackageInfo(BaseApplication.instance!!.packageName, 0).versionName
        return versionName
    }

    /**
     * 首页广告
     */
    private fun checkAdSchedule(context: Context) {
        // While the run status is "running" or "pause", the ad is loaded only when the elapsed
        // value below reaches a day; any other status loads it right away.
        if (PreferenceManager.getRunStatus()!! == "running" || PreferenceManager.getRunStatus()!! == "pause") {
            // Elapsed time is now minus the stored system time minus the stored run timer; for
            // example, 27 hours since the stored time with a 2-hour timer gives 25 hours.
            val currentTime: Long = System.currentTimeMillis() - PreferenceManager.getSystemTime() - PreferenceManager.getRunTimer()
            // 86,400,000 ms is 24 hours, so the 25-hour example loads the ad and 23 hours would
            // not.
            if ("86400000".toLong() <= currentTime) {
                //超过一天，加载
                loadMainAd(context)
            }
        } else {
            //广告
            loadMainAd(context)
        }

    }

    /**
     * 加载首页广告数据
     */
    private fun loadMainAd(context: Context) {
        // Skips the ad when the IsSetting flag is false and the stored router's root_view_run
        // equals 1.
        if (!PreferenceManager.getIsSetting() && PreferenceManager.getRouter().root_view_run == 1) return
        apiManager.generalService.getMainAd("android", getVersionName())?.enqueue(object : Callback<Resp<MainAdvertise>> {
            override fun onResponse(call: Call<Resp<MainAdvertise>>, response: Response<Resp<MainAdvertise>>) {
                // On an HTTP-level failure the cached ad is shown with serverVer false, so a
                // show-once ad is not replayed from cache.
                if (response == null || !response.isSuccessful) {
                    //请求失败，展示本地缓存数据
                    showMainAd(context, PreferenceManager.getMainAdServe(), false)
                    return
                }
                // A business error or missing data replaces the cache with an empty MainAdvertise
                // and shows nothing.
                if (response.body()!!.code != 1 || response.body()?.data == null) {
                    PreferenceManager.setMainAdServe(MainAdvertise())
                    return
                }
                val advertiseServe: MainAdvertise = response.body()!!.data!!
                // Compares with == (the class's equals); serverVer is true only when the server's
                // data differs from the cache, which is what lets a show-once ad appear.
                if (advertiseServe == PreferenceManager.getMainAdServe()) {
                    //与本地缓存的数据相同
                    showMainAd(context, advertiseServe, false)
                    // The cache is rewritten in both branches, so the next comparison is made
                    // against this response.
                    PreferenceManager.setMainAdServe(advertiseServe)
                } else {
                    //与本地数据不同，缓存同步
                    showMainAd(context, advertiseServe, true)
                    PreferenceManager.setMainAdServe(advertiseServe)
                }
            }

            // On a network failure the cached ad is shown with serverVer false, the same as an
            // unsuccessful response.
            override fun onFailure(call: Call<Resp<MainAdvertise>>, t: Throwable) {
                //没有数据的话，如果本地有缓存数据，就展示缓存数据
                showMainAd(context, PreferenceManager.getMainAdServe(), false)
            }
        })
    }

    /**
     * 播放主页广告
     */
    private fun showMainAd(context: Context, advertise: MainAdvertise, serverVer: Boolean) {
        // A show_type other than the three handled here shows nothing.
        when (advertise.show_type) {
            "OLO" -> {   //只有一次
                //如果版本号与服务端不同的时候，需要广告版本号改变重新表演才播放“只有一次”类型的广告
                if (serverVer && isWithinValidPeriod(advertise)) {
                    // Because serverVer is true only when fresh server data differs from the
                    // cache, a show-once ad appears once per change of the ad data.
                    showPreAdDialog(context, advertise)
                }
            }
            "LOT" -> {   /// 到期之前反复播放
                // Shown on every check while inside the validity window.
                if (isWithinValidPeriod(advertise)) {
                    showPreAdDialog(context, advertise)
                }
            }
            "DOT" -> {   //每天一次
                // The stored date gates this type: it is shown only when today's formatted date
                // differs from the last one saved, and that date is saved right after showing.
                if (isWithinValidPeriod(advertise) && CalendarUtils.formatDate(Date()) != PreferenceManager.getMainAdServeTime()) {     //今天的日期与存储的日期不同，需要展示今天的广告
                    showPreAdDialog(context, advertise)
                    val currentTime: String = CalendarUtils.formatDate(Date())
                    PreferenceManager.setMainAdServeTime(currentTime)
                }
            }
        }
    }

    /**
     * 显示弹窗广告
     */
    private fun showPreAdDialog(context: Context, advertise: MainAdvertise) {
        // The dialog is built only in onResourceReady below, so nothing is shown until the image
        // has loaded.
        val dialogBuilder = AlertDialog.Builder(context, R.style.dialogNoBg)
        val dialogView = View.inflate(context, R.layout.dialog_pre_ad, null)
        val closeView = dialogView.findViewById<ImageView>(R.id.dialog_main_ad_close)
        val bgView = dialogView.findViewById<ImageView>(R.id.dialog_main_ad_bg)
        // Loads the ad image with a placeholder; all dialog creation and click wiring happens in
        // the success callback.
        Glide.with(context)
                .load(advertise.image)
                .placeholder(R.drawable.preview_image_default_color)
                .into(object : SimpleTarget<GlideDrawable>() {
                    override
                    fun onResourceReady(resource: GlideDrawable, glideAnimation: GlideAnimation<in GlideDrawable>?) {
                        // The image is set on the view before the view is attached to the dialog.
                        bgView.setImageDrawable(resource)
                        dialogBuilder.setView(dialogView)
                        val dialog = dialogBuilder.create()

                        // The dialog is shown before its window is resized to full width and
                        // content height.
                        dialog.show()
                        //设置弹框的大小
                        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        // Tapping the image first closes the dialog, then routes by
                        // advertise.type.
                        bgView.setOnClickListener(object : View.OnClickListener {
                            override
                            fun onClick(view: View) {
                                // isShowing guards against dismissing an already closed dialog.
                                if (dialog.isShowing) {
                                    dialog.dismiss()
                                }
                                // Types 5 and 6 go inside the app, 0 only closes the dialog, and
                                // every other value opens the URL in WebViewActivity.
                                when (advertise.type) {
                                    5, 6 -> {   //跳转挑战
                                        // Type 5 sends the "index_action" broadcast with
                                        // index_postion 3; type 6 opens MainIndexActivity with the
                                        // URL in web_extra.
                                        if (advertise.type == 5) {
                                            val intent: Intent = Intent()
                                            intent.action = "index_action"
                                            intent.putExtra("index_postion", 3)
                                            context.sendBroadcast(intent)
                                        } else if (advertise.type == 6) {
                                            // Type 6 needs a non-empty URL; without one the tap
                                            // only closes the dialog.
                                            if (advertise.url == null || TextUtils.isEmpty(advertise.url)) return
                                            val intent: Intent = Intent(context, MainIndexActivity::class.java)
                                            intent.putExtra("web_extra", advertise.url)
                                            context.startActivity(intent)
                                        }
                                    }
                                    // Type 0 has no target, so the tap only closes the dialog.
                                    0 -> {         //啥都不写，就跳首页
                                        return
                                    }
                                    else -> {      //跳转网页
                                        // Web targets need a non-empty URL; without one the tap
                                        // only closes the dialog.
                                        if (advertise.url == null || TextUtils.isEmpty(advertise.url)) return
                                        // redirect_type chooses how the URL is made: "oauth"
                                        // appends a server-issued auth code, "token" appends the
                                        // stored user token, and anything else uses it as is.
                                        if (advertise.redirect_type == "oauth") {
                                            // The page opens only after the auth code arrives; a
                                            // failed or empty response opens nothing.
                                            apiManager.activitiesService.getAuthCode().enqueue(object : Callback<Resp<Resp.AuthCode>> {
                                                override
                                                fun onResponse(call: Call<Resp<Resp.AuthCode>>, response: Response<Resp<Resp.AuthCode>>) {
                                                    if (response != null && response.isSuccessful && response.body()?.data != null) {
                                                        val authServe: Resp<Resp.AuthCode> = response.body()!!
                                                        val authCode: Resp.AuthCode? = authServe.data
                                                        val url: String
                                                        // The parameter is joined with "?" when the URL has
                                                        // no query yet, otherwise with "&": "page" becomes
                                                        // "page?auth_code=C" and "page?x=1" becomes
                                                        // "page&auth_code=C" with the x parameter kept.
                                                        url = if (advertise.url!!.indexOf("?") == -1) {
                                                            advertise.url + "?auth_code=" + authCode!!.auth_code
                                                        } else {
                                                            advertise.url + "&auth_code=" + authCode!!.auth_code
                                                        }
                                                        // Passes title, final URL, summary, thumbnail, share
                                                        // flag and event id; is_share and param_int are
                                                        // asserted non-null.
                                                        context.startActivity(Intent(context, WebViewActivity::class.java)
                                                                .putExtra("web_title", advertise.title)
                                                                .putExtra("url_data", url)
                                                                .putExtra("abstract_content", advertise.content)
                                                                .putExtra("cover_item", advertise.image_thumb)
                                                                .putExtra("title", "我正在参加示例#")
                                                                .putExtra("is_share", advertise.is_share!!)
                                                                .putExtra("official_event_id", advertise.param_int!!.toString()))
                                                    }

                                                }

                                                override
                                                // A failed auth-code request is ignored, so the tap
                                                // ends with the dialog closed.
                                                fun onFailure(call: Call<Resp<Resp.AuthCode>>, t: Throwable) {

                                                }
                                            })
                                        } else if (advertise.redirect_type == "token") {
                                            // Same "?" or "&" choice as the oauth branch,
                                            // appending token= and the stored user token.
                                            val url: String = advertise.url!! + if (advertise.url!!.indexOf("?") == -1) {
                                                "?" + "token=" + PreferenceManager.getUserToken()
                                            } else {
                                                "&" + "token=" + PreferenceManager.getUserToken()
                                            }
                                            // Same extras as the oauth branch, with the token URL.
                                            context.startActivity(Intent(context, WebViewActivity::class.java)
                                                    .putExtra("web_title", advertise.title)
                                                    .putExtra("url_data", url)
                                                    .putExtra("abstract_content", advertise.content)
                                                    .putExtra("cover_item", advertise.image_thumb)
                                                    .putExtra("title", "我正在参加示例#")
                                                    .putExtra("is_share", advertise.is_share!!)
                                                    .putExtra("official_event_id", advertise.param_int!!.toString()))
                                        } else {
                                            // Any other redirect_type opens advertise.url without
                                            // changes.
                                            context.startActivity(Intent(context, WebViewActivity::class.java)
                                                    .putExtra("web_title", advertise.title)
                                                    .putExtra("url_data", advertise.url)
                                                    .putExtra("abstract_content", advertise.content)
                                                    .putExtra("cover_item", advertise.image_thumb)
                                                    .putExtra("title", "我正在参加示例#")
                                                    .putExtra("is_share", advertise.is_share!!)
                                                    .putExtra("official_event_id", advertise.param_int!!.toString()))
                                        }
                                    }
                                }


                            }
                        })
                        // The close icon only dismisses the dialog and is wired only after the
                        // image has loaded.
                        closeView.setOnClickListener { dialog.dismiss() }
                    }

                    // Only calls super, so the placeholder handling stays Glide's default.
                    override fun onLoadStarted(placeholder: Drawable?) {
                        super.onLoadStarted(placeholder)
                    }

                    // Only calls super; when the image fails to load, no ad dialog is created.
                    override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                        super.onLoadFailed(e, errorDrawable)
                    }
                })
    }

    /**
     * 判断是否是有效的广告
     */
    fun isWithinValidPeriod(advertise: MainAdvertise): Boolean {
        // Both times are read in "yyyy-MM-dd HH:mm:ss" format; a new formatter is made on each
        // call.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        try {
            // A start or end time that cannot be parsed throws ParseException, which is caught
            // below and makes the ad invalid.
            val startDate = sdf.parse(advertise!!.start_time)!!
            val startTime = startDate.time
            val endDate = sdf.parse(advertise.end_time)
            val endTime = endDate.time
            val currentTime = System.currentTimeMillis()
            // The +1 and -1 make both ends exclusive: the ad is valid only strictly after start
            // and strictly before end, so a current time equal to start_time returns false.
            if (startTime + 1 <= currentTime && endTime - 1 >= currentTime) {
                return true
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Reached both when the current time is outside the window and after a parse error.
        return false

    }

}
