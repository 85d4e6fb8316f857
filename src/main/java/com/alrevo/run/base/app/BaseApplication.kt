/*
 * Sets up process-wide services when the app starts and decides where a tapped push notification
 * leads. onCreate runs in a fixed order: preferences first, because initAds reads the user token
 * and user from them, then ads and the splash lifecycle watcher, stats and crash reporting,
 * storage directories, Umeng push with its message and click handlers, vendor push on MIUI or
 * Huawei, Weibo, and finally the screen size. The click handler first tries to bring an existing
 * task of this package forward. It then builds an intent for SplashScreenActivity or
 * MainIndexActivity with "to_act" and "from_push" extras and hands it to startTarget. The
 * companion object holds shared static state such as the instance, application context, current
 * activity and share flags, and its init block sets the default SmartRefreshLayout header and
 * footer.
 */
package com.alrevo.run.base.app

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.support.multidex.MultiDexApplication
import android.support.v4.content.LocalBroadcastManager
import android.util.Log

import com.huawei.android.hms.agent.HMSAgent
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.sina.weibo.sdk.WbSdk
import com.sina.weibo.sdk.auth.AuthInfo
import com.tencent.stat.MtaSDkException
import com.tencent.stat.StatConfig
import com.tencent.stat.StatCrashReporter
import com.tencent.stat.StatService
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UmengMessageHandler
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.R
import com.alrevo.run.SplashScreenActivity
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Moment
import com.alrevo.run.running.RunningActivity
import com.alrevo.run.util.AppConstants
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.RomUtils
import com.alrevo.run.util.SoundPlayer
import com.alrevo.run.util.SyncCache
import com.alrevo.run.widget.WeiMaRefreshHeader
import com.xiaomi.channel.commonutils.logger.LoggerInterface
import com.xiaomi.mipush.sdk.Logger
import com.xiaomi.mipush.sdk.MiPushClient

import java.io.File

/**
 * Open so a build-specific subclass can add to startup; an override has to call super.onCreate to
 * get this setup, as ReleaseApplication does before its own code.
 */
open class BaseApplication : MultiDexApplication() {
    private val appTag = "RunApplication"
    /**
     * Passed to MiPushClient.registerPush, which only happens on MIUI and only in the main
     * process.
     */
    private val miPushAppId = "YOUR_MIPUSH_APP_ID"
    private val miPushAppKey = "YOUR_MIPUSH_APP_KEY"
    private val mobAppKey = "YOUR_MOB_APP_KEY"
    override fun onCreate() {
        super.onCreate()
        // Stored on the companion before any of the SDK setup below runs.
        instance = this
        // Wall-clock milliseconds at process start, kept on the companion.
        startTime = System.currentTimeMillis()

        // Must come before initAds, which reads userToken and user from PreferenceManager.
        PreferenceManager.init(this)
        // initAds also registers the splash lifecycle watcher, so its three-minute rule is in
        // place before any activity starts.
        initAds()

        SyncCache.init(this)
        // Starts MTA statistics with its Java crash handler; an MtaSDkException is only logged, so
        // the rest of startup still runs.
        try {
            StatConfig.setDebugEnable(false)
            StatService.startStatService(this, null, "3.3.1")
            val crashReporter = StatCrashReporter.getStatCrashReporter(this)
            crashReporter.setJavaCrashHandlerStatus(true)
            CommonUtils.logMessage("MTA", "MTA初始化成功")
        } catch (e: MtaSDkException) {
            CommonUtils.logMessage("MTA初始化失败$e", "MTA")
        }

        // setToDefaults resets fields such as fontScale to 1, and applying this to the application
        // resources replaces the system values for them.
        var config = Configuration()
        config.setToDefaults()
        super.getResources().updateConfiguration(config, super.getResources().getDisplayMetrics())

        createStorageDirs()

        var mPushAgent = PushAgent.getInstance(this)
        //注册推送服务
        mPushAgent.register(object : IUmengRegisterCallback {

            override fun onSuccess(deviceToken: String) {
                //注册成功会返回device token
                CommonUtils.logMessage("push register device token :$deviceToken", appTag)
                // Kept in PreferenceManager; onFailure only logs, so an earlier stored token stays
                // in place.
                PreferenceManager.pushDeviceToken = deviceToken
            }

            override fun onFailure(code: String, message: String) {
                CommonUtils.logMessage("push register onFailure $code : $message", appTag)
            }
        })

        // Custom messages are only logged before the default handling; notification messages also
        // set the unread flag and send a local broadcast.
        val messageHandler = object : UmengMessageHandler() {

            /**
             * 自定义消息的回调方法
             */
            override fun dealWithCustomMessage(context: Context?, msg: UMessage?) {
                CommonUtils.logMessage("push messageHandler dealWithCustomMessage >"+msg?.extra, appTag)
                super.dealWithCustomMessage(context, msg)
            }

            override fun dealWithNotificationMessage(context: Context?, msg: UMessage?) {
                CommonUtils.logMessage("push messageHandler dealWithNotificationMessage >"+msg?.extra, appTag)
                PreferenceManager.hasUnreadMessages = true
                val it = Intent("wmPushAction").putExtra("push_arrive", true)
                // Goes through LocalBroadcastManager, so only receivers registered for
                // "wmPushAction" inside this process get push_arrive=true.
                LocalBroadcastManager.getInstance(this@BaseApplication).sendBroadcast(it)
                super.dealWithNotificationMessage(context, msg)
            }

            override fun getLargeIcon(context: Context?, msg: UMessage?): Bitmap {
                return BitmapFactory.decodeResource(context?.resources, R.mipmap.ic_weima_launcher)
            }

            override fun getSmallIconId(context: Context?, msg: UMessage?): Int {
                return R.drawable.ic_weima
            }

        }
        mPushAgent.messageHandler = messageHandler

        //注册推送消息的回调方法
        mPushAgent.notificationClickHandler = notificationClickHandler

        mPushAgent.isDebugMode = false
        // Caps the number of notifications the agent keeps on display at 3.
        mPushAgent.displayNotificationNumber = 3
        // On MIUI the push registration is limited to the main process, while the logger below is
        // installed in every process and forwards MiPush logs to Log.d under appTag.
        if (RomUtils.isMiui()) {
            if (isMainProcess) {
                MiPushClient.registerPush(this, miPushAppId, miPushAppKey)
            }
            Logger.setLogger(this, object : LoggerInterface {
                override fun setTag(tag: String?) {

                }

                override fun log(content: String?) {
                    Log.d(appTag, content)
                }

                override fun log(content: String?, t: Throwable?) {
                    Log.d(appTag, content, t)
                }
            })
        }
        if (RomUtils.isHuawei()) {
            HMSAgent.init(this)
        }

        // appContext, and with it the companion's context getters, stays null until this point.
        appContext = applicationContext
        // Weibo SDK uses the callback URL and scope kept on BaseActivity.
        val authInfo = AuthInfo(this, "YOUR_WEIBO_APP_KEY", BaseActivity.sinaCallbackUrl, BaseActivity.authScope)
        WbSdk.install(this, authInfo)
        soundPlayer =  SoundPlayer(this)

        // Read once at startup from the current display metrics, in pixels.
        val resources = resources
        val dm = resources.displayMetrics
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels
    }

    private val notificationClickHandler =  object : UmengNotificationClickHandler() {

        // Finds whether the app is already running, then picks a target from the "type" extra; an
        // unrecognised type value matches no branch and starts nothing.
        override fun dealWithCustomAction(context: Context?, msg: UMessage?) {
            val intent: Intent?
            CommonUtils.logMessage("dealWithCustomAction > $msg" ,appTag)
            if (msg!!.extra?.isNotEmpty() == true) {
                CommonUtils.logMessage("dealWithCustomAction extra > ${msg.extra}",appTag)
            }
            // Scans up to 20 running tasks and takes the first whose base activity belongs to this
            // package; if one is found it is moved to the front and isBackground becomes false,
            // otherwise the app is treated as not running.
            var isBackground = true

            if (Build.VERSION.SDK_INT > 11) {
                val am = context!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                var runningTask: ActivityManager.RunningTaskInfo? = null
                val tasks = am.getRunningTasks(20)
                val it = tasks.iterator()
                while (runningTask == null && it.hasNext()) {
                    val rti = it.next()
                    if (rti.baseActivity.packageName == packageName) runningTask = rti
                }
                if (runningTask != null) {
                    am.moveTaskToFront(runningTask.id, 0)
                    isBackground = false
                }
            }

            if (msg.extra != null) {

                // No "type" key, or a null value, gives a plain launch without to_act or
                // from_push.
                if (!msg.extra.containsKey("type") || msg.extra.get("type") == null) {
                    intent = Intent()
                    if (isBackground) {
                        intent.setClass(this@BaseApplication, SplashScreenActivity::class.java)
                        // setFlags replaces any flags, then addFlags adds NEW_TASK: a background
                        // launch carries CLEAR_TOP|NEW_TASK, a foreground one only NEW_TASK, which
                        // starting from a non-activity context needs.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    } else {
                        intent.setClass(this@BaseApplication, MainIndexActivity::class.java)
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                    startTarget(isBackground, intent)
                } else {
                    when (msg.extra.get("type")) {
                        "msg_main" -> {
                            intent = Intent()
                            if (isBackground) {
                                intent.setClass(this@BaseApplication, SplashScreenActivity::class.java)
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            } else {
                                intent.setClass(this@BaseApplication, MainIndexActivity::class.java)
                            }
                            // MainIndexActivity or the splash screen read to_act to decide which
                            // screen to show after launch.
                            intent.putExtra("to_act", "msg_main")
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtra("from_push", true)
                            startTarget(isBackground, intent)
                        }

                        "msg_run" ->
                        {
                            intent = Intent()
                            if (isBackground) {
                                intent.setClass(this@BaseApplication, SplashScreenActivity::class.java)
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            } else {
                                intent.setClass(this@BaseApplication, MainIndexActivity::class.java)
                            }
                            intent.putExtra("to_act", "msg_run")
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtra("from_push", true)
                            startTarget(isBackground, intent)
                        }

                        "msg_news", "msg_event", "msg_activity", "msg_url" ->
                        {
                            intent = Intent()
                            if (isBackground) {
                                intent.setClass(this@BaseApplication, SplashScreenActivity::class.java)
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            } else {
                                intent.setClass(this@BaseApplication, MainIndexActivity::class.java)
                            }
                            // Share fields are copied only when is_share is exactly the string
                            // "1"; any other value takes the plain branch with is_share=false.
                            if (msg.extra.containsKey("is_share") && msg.extra.get("is_share") == "1") {//判断是否需要分享
                                intent.putExtra("is_share", true)
                                intent.putExtra("abstract_content", msg.extra.get("share_content"))
                                intent.putExtra("share_title", msg.extra.get("share_title"))
                                intent.putExtra("cover_item", msg.extra.get("share_image"))
                                intent.putExtra("redirect_type", msg.extra.get("redirect_type"))
                                intent.putExtra("url_data", msg.extra.get("url"))
                                intent.putExtra("web_title", msg.extra.get("title"))

                            } else {
                                intent.putExtra("is_share", false)
                                intent.putExtra("redirect_type", msg.extra.get("redirect_type"))
                                intent.putExtra("url_data", msg.extra.get("url"))
                                intent.putExtra("web_title", msg.extra.get("title"))

                            }
                            if (msg.extra.containsKey("redirect_type") && msg.extra.get("redirect_type") == "token") {
                                intent.putExtra("url_data", if (java.lang.String.valueOf(msg.extra.get("url")).indexOf("?") == -1)
                                    msg.extra.get("url") + "?token=" + PreferenceManager.userToken
                                else
                                    msg.extra.get("url") + "&token=" + PreferenceManager.userToken)
                            }
                            // All four types share the single to_act value "msg_url".
                            intent.putExtra("to_act", "msg_url")
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtra("from_push", true)
                            startTarget(isBackground, intent)
                        }

                        "msg_mall", "msg_market", "msg_product" ->           //表明这条消息为商城消息
                        {
                            intent = Intent()
                            if (isBackground) {
                                intent.setClass(this@BaseApplication, SplashScreenActivity::class.java)
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            } else {
                                intent.setClass(this@BaseApplication, MainIndexActivity::class.java)
                            }
                            // The URL is forwarded only when present and non-empty; all three
                            // types map to to_act "msg_market".
                            if (msg.extra.containsKey("url") && msg.extra.get("url")?.isNotEmpty() == true) {
                                intent.putExtra("url_data", msg.extra.get("url"))
                            }

                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtra("from_push", true)
                            intent.putExtra("to_act", "msg_market")
                            startTarget(isBackground, intent)
                        }
                    }
                }

            } else {
                // A message with no extras at all gets the same plain launch as one without a
                // type.
                intent = Intent()
                if (isBackground) {
                    intent.setClass(this@BaseApplication, SplashScreenActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                } else {
                    intent.setClass(this@BaseApplication, MainIndexActivity::class.java)
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startTarget(isBackground, intent)
            }

        }

    }

    // An app brought to the front only opens the target when no track is recorded
    private fun startTarget(isBackground: Boolean, intent: Intent) {
        // A foreground app with a trackId other than -1 keeps the screen the task already shows
        // after moveTaskToFront, and the intent is dropped.
        if (isBackground || (PreferenceManager.trackId == -1L )) {
            startActivity(intent)
        }
    }

    // 应用启动次数计数，首次启动进入闪屏
    // 退至桌面致栈空这种情况有时候短时间后回到前台不想闪屏，有个最小时间间隔用于判断
    private fun registerSplashLifecycle(minInterval: Long) {
        // Called once from initAds; the watcher object lives for the whole process.
        registerActivityLifecycleCallbacks(ActivityLifecycleWatcher(minInterval))
    }

    /**
     * Tracks started minus stopped activities; when the count goes from 0 to 1 and at least
     * minBackgroundInterval has passed since it last dropped to 0, the splash screen is shown over
     * the starting activity. onStopTime starts at 0, so the first start in a process qualifies;
     * with 3 minutes, returning after 2 minutes shows no splash but returning after 4 does.
     */
    class ActivityLifecycleWatcher(private val minBackgroundInterval: Long) : Application.ActivityLifecycleCallbacks {
        private var activityCount = 0
        private var onStopTime: Long = 0

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

        }

        override fun onActivityStarted(activity: Activity) {
            CommonUtils.logMessage("onActivityStarted count = $activityCount  activity = $activity")
            // Post-increment compares the old count and increments regardless, and the other
            // checks run only on the 0 case; SplashScreenActivity and RunningActivity starts never
            // trigger a splash.
            if (activityCount++ == 0 && System.currentTimeMillis() - onStopTime >= minBackgroundInterval
                    && activity !is SplashScreenActivity && activity !is RunningActivity) {
                val intent = Intent(activity,SplashScreenActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                // The extra key is whatever SplashScreenActivity.isLoggedIn() returns, set to
                // true.
                intent.putExtra(SplashScreenActivity.isLoggedIn(),true)
                activity.startActivity(intent)
                // Together with FLAG_ACTIVITY_NO_ANIMATION this makes the splash appear without a
                // transition.
                activity.overridePendingTransition(0,0)
            }

        }

        override fun onActivityResumed(activity: Activity) {
            CommonUtils.logMessage("onActivityResumed activity = $activity")
            // Updated on every resume and read by other code through the companion.
            currentActivity = activity
        }

        override fun onActivityPaused(activity: Activity) {
            CommonUtils.logMessage("onActivityPaused activity = $activity")
        }

        override fun onActivityStopped(activity: Activity) {
            CommonUtils.logMessage("onActivityStopped count = $activityCount activity = $activity")
            // onStopTime is stamped only when the last started activity stops, i.e. when the app
            // leaves the foreground.
            if (--activityCount == 0) {
                onStopTime = System.currentTimeMillis()
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityDestroyed(activity: Activity) {

        }
    }

    private fun initAds() {
        var userId: String? = null
        // userId stays null unless both a non-blank token and a stored user exist.
        if (PreferenceManager.userToken.isNotBlank() && PreferenceManager.user != null) {
            userId = PreferenceManager.user!!.id
        }
        CommonUtils.logMessage("userId =${userId}")
        com.mob.adsdk.b_2.a().a(applicationContext, com.mob.adsdk.a_2.a_3().a(mobAppKey).b(userId).a(false).b(false).a(), null)
        // 每次启动后因冷启动闪屏时间间隔至少3分钟
        registerSplashLifecycle(3 * 60 * 1000L)
    }

    /**
     * Each directory is created only if absent; mkdir makes a single level, so the root is made
     * first in case the other two lie under it.
     */
    fun createStorageDirs() {
        var file = File(AppConstants.STORAGE_ROOT)
        if (!file.exists()) {
            file.mkdir()
        }
        file = File(AppConstants.CACHE_DIR)
        if (!file.exists()) {
            file.mkdir()
        }
        file = File(AppConstants.UPLOAD_DIR)
        if (!file.exists()) {
            file.mkdir()
        }
    }

    /**
     * True only when an entry in runningAppProcesses has this pid and a process name equal to the
     * package name; a secondary process named, for example, "package:push" gives false.
     */
    private val isMainProcess: Boolean
        get() {
            val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val processInfos = am.runningAppProcesses
            val mainProcessName = packageName
            val myPid = android.os.Process.myPid()
            for (info in processInfos) {
                if (info.pid == myPid && mainProcessName == info.processName) {
                    return true
                }
            }
            return false
        }

    companion object {
        /**
         * Shared mutable state with no synchronisation; written from the main thread callbacks
         * above.
         */
        var currentActivity: Activity? = null
        var appContext: Context? = null
            private set

        private var statusText = ""

        var soundPlayer:SoundPlayer? = null
            private set

        var splashEnabled = true
        var interstitialEnabled = true

        private var screenWidth: Int = 0
        private var screenHeight: Int = 0
        var startTime: Long = 0

        var isWbReady = false

        var isSharePending = false
        var moment = Moment()
        var instance: BaseApplication? = null
        var isQqShareResult = false
        var isWeiboShareResult = false
        /**
         * Same value as appContext, null before onCreate sets it.
         */
        val context get() = appContext

        // Getter-style forms that callers use next to the properties above.
        fun getApp() = instance
        @JvmName("contextOf") fun getContext() = appContext
        @JvmName("appContextOf") fun getAppContext() = appContext
        @JvmName("currentActivityOf") fun getCurrentActivity() = currentActivity
        @JvmName("momentTo") fun setMoment(value: Moment) { moment = value }
        @JvmName("wbReadyTo") fun setWbReady(ready: Boolean) { isWbReady = ready }

        /**
         * Parallel arrays matched by index; an entry added to one needs its counterpart at the
         * same position in the other.
         */
        val emojiNames = arrayOf("爱心")
        val emojiIcons = intArrayOf(R.drawable.ic_emoji_heart)

        /**
         * Default refresh header and footer for SmartRefreshLayout
         */

        init {
            // Runs once when the companion is first initialised, at the latest when onCreate
            // assigns instance, so every SmartRefreshLayout created afterwards gets these
            // defaults.
            SmartRefreshLayout.setDefaultRefreshHeaderCreator(RefreshHeaderCreator)
            SmartRefreshLayout.setDefaultRefreshFooterCreator(RefreshFooterCreator)
        }

        /**
         * Sets the layout's primary colour to bg_main_v2 and supplies WeiMaRefreshHeader.
         */
        internal object RefreshHeaderCreator : com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator {
            override fun createRefreshHeader(context: Context, layout: com.scwang.smart.refresh.layout.api.RefreshLayout): com.scwang.smart.refresh.layout.api.RefreshHeader {
                layout.setPrimaryColorsId(R.color.bg_main_v2)
                return WeiMaRefreshHeader(context)
            }
        }

        /**
         * Same primary colour as the header, with the library's ClassicsFooter.
         */
        internal object RefreshFooterCreator : com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator {
            override fun createRefreshFooter(context: Context, layout: com.scwang.smart.refresh.layout.api.RefreshLayout): com.scwang.smart.refresh.layout.api.RefreshFooter {
                //指定为经典Footer
                layout.setPrimaryColorsId(R.color.bg_main_v2)
                return ClassicsFooter(context)
            }
        }
    }

}
