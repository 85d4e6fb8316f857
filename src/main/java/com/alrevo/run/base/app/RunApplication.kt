/*
 * Sets up app-wide services when each process starts: the user session, local track cleanup, crash
 * reporting, a default resource configuration and push registration, whose device token is stored
 * in UserSession. Only in the main process does it start the RongIM chat SDK, swapping its first
 * extension module for one that drops file plugins. Notification clicks go through clickHandler,
 * which brings a running task of the app forward and then opens MainActivity or
 * SplashScreenActivity with extras chosen by the push's "type" value. The companion object holds
 * the shared context, emoji tables and the current Moment.
 */
package com.alrevo.run.base.app

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage
import com.alrevo.run.MainActivity
import com.alrevo.run.R
import com.alrevo.run.SplashScreenActivity
import com.alrevo.run.util.Logger
import com.alrevo.run.util.SdkInitializer
import com.alrevo.run.util.UserSession
import com.alrevo.run.model.Moment
import io.rong.imkit.DefaultExtensionModule
import io.rong.imkit.RongExtensionManager
import io.rong.imkit.RongIM
import io.rong.imkit.plugin.IPluginModule
import io.rong.imkit.widget.provider.FilePlugin
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.CommandNotificationMessage

class RunApplication : android.support.multidex.MultiDexApplication() {

    /**
     * The simple name of the runtime class, used as the tag for every log line here.
     */
    private val logTag = this.javaClass.simpleName

    /**
     * Passes the parent's plugin list through unchanged except for file plugins. For example,
     * three modules where the second is a FilePlugin come back as the first and third, in their
     * original order.
     */
    class FilteredExtensionModule : DefaultExtensionModule() {

        override fun getPluginModules(conversationType: Conversation.ConversationType?): List<IPluginModule> {
            val pluginModules = super.getPluginModules(conversationType)
            val iPluginModules: MutableList<IPluginModule> = ArrayList()
            for (iPluginModule in pluginModules) {
                // An is-check also matches subclasses of FilePlugin, so those are dropped too.
                if (iPluginModule is FilePlugin) {
                    continue
                }
                iPluginModules.add(iPluginModule)
            }
            return iPluginModules
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Must run before the push callback, which writes the device token through
        // UserSession.Keys.
        UserSession.Keys.init(this)
        SdkInitializer.LocalTrackCleaner.init(this)
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
        CrashReport.setIsDevelopmentDevice(this, false)

        // Replaces the resources' configuration with a default-filled one, so device settings such
        // as font scale are not applied to this app's resources.
        val res = super.getResources()
        val appConfig = Configuration()
        appConfig.setToDefaults()
        res.updateConfiguration(appConfig, res.displayMetrics)

        val pushAgent = PushAgent.getInstance(this)
        //注册推送服务，每次调用register都会回调该接口
        pushAgent.register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String) {
                //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                Logger.log("push register device token :" + deviceToken, logTag)
                // Each successful registration overwrites the stored token with the latest one.
                UserSession.Keys.saveDeviceToken(deviceToken)
            }

            override fun onFailure(code: String, message: String) {
                Logger.log("push register onFailure $code : $message", logTag)
            }
        })
        // clickHandler is a property initializer, so it is already built by the time the framework
        // calls onCreate.
        pushAgent.setNotificationClickHandler(clickHandler)
        pushAgent.setDebugMode(false)

        // appContext stays null until this line runs.
        appContext = this.applicationContext
        val packageName = applicationInfo.packageName
        // Application.onCreate runs once per process of the app. The chat SDK is set up only when
        // this process's name equals the package name, which is the main process. If no process
        // matches, the name is null and setup is skipped.
        val processName = getCurrentProcessName(applicationContext)
        if (packageName == processName) {

            // The listener is registered before RongIM.init. It only logs, noting command
            // notifications separately, and always returns false.
            RongIM.setOnReceiveMessageListener { message, integer ->
                Logger.log("cmd all > $message", logTag)
                if (message.content is CommandNotificationMessage) {
                    Logger.log("cmd cmd> $message", logTag)
                }

                return@setOnReceiveMessageListener false
            }

            // Init must come before the extension swap below, because that swap reads the module
            // list that init fills.
            RongIM.init(this)

            // 移除默认扩展模块
            RongExtensionManager.getInstance().unregisterExtensionModule(RongExtensionManager
                    .getInstance().extensionModules[0])
            // 注册过滤后的扩展模块
            RongExtensionManager.getInstance().registerExtensionModule(FilteredExtensionModule())
        }
    }

    /**
     * Scans running app processes for the one whose pid equals this process's pid. Returns null if
     * none matches.
     */
    private fun getCurrentProcessName(context: Context): String? {
        val pid = android.os.Process.myPid()
        val manager = context
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (process in manager.runningAppProcesses) {
            if (process.pid == pid) {
                return process.processName
            }
        }
        return null
    }

    private val clickHandler = object : UmengNotificationClickHandler() {

        // 处理通知栏被点击的事件
        override fun dealWithCustomAction(context: Context?, msg: UMessage?) {

            // A null msg logs as "null".
            Logger.log(msg.toString(), logTag)
            var hasRunning = false
            // Looks at up to 20 running tasks and moves the first one whose base activity is in
            // the app's package to the front. hasRunning then decides whether to open MainActivity
            // directly or to restart through SplashScreenActivity.
            if (Build.VERSION.SDK_INT > 11) {

                // Throws if the click handler receives a null context.
                val am = context!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val taskList = am.getRunningTasks(20)
                for (rti in taskList) {
                    if (rti.baseActivity.packageName == "com.alrevo.run") {
                        am.moveTaskToFront(rti.id, 0)
                        hasRunning = true
                        break
                    }
                }
            }
            //响应友盟的自定义提醒行为，根据其附加参数决定跳转到某个具体的界面
            val type = msg?.extra?.get("type")

            if (type != null) {
                // Every branch sets from_push. Each also sets to_act, except main_tab. For
                // example, {type: "msg_moment", moment_id: "42"} with the task running opens
                // MainActivity with to_act "moment", moment_id "42" and from_push true. A type not
                // listed here opens nothing.
                when (type) {
                    "main_tab" -> {
                        val intent = Intent()
                        if (hasRunning) {
                            intent.setClass(this@RunApplication, MainActivity::class.java!!)
                        } else {
                            intent.setClass(this@RunApplication, SplashScreenActivity::class.java!!)
                            // The flags are assigned with = before addFlags(NEW_TASK). Reversing
                            // the order would wipe NEW_TASK, which is needed to start an activity
                            // from an application context.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtra("from_push", true)
                        this@RunApplication.startActivity(intent)
                    }
                    "msg_box" -> {
                        val intent = Intent()
                        if (hasRunning) {
                            intent.setClass(this@RunApplication, MainActivity::class.java!!)
                        } else {
                            intent.setClass(this@RunApplication, SplashScreenActivity::class.java!!)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        }
                        intent.putExtra("to_act", "message")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtra("from_push", true)
                        this@RunApplication.startActivity(intent)
                    }
                    "msg_moment" -> {
                        val intent = Intent()
                        if (hasRunning) {
                            intent.setClass(this@RunApplication, MainActivity::class.java!!)
                        } else {
                            intent.setClass(this@RunApplication, SplashScreenActivity::class.java!!)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        }
                        intent.putExtra("to_act", "moment")
                        // Copied as given from the push extras. It is null when the push has no
                        // moment_id.
                        intent.putExtra("moment_id", msg?.extra?.get("moment_id"))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtra("from_push", true)
                        this@RunApplication.startActivity(intent)
                    }
                    "friends" -> {
                        val intent = Intent()
                        if (hasRunning) {
                            intent.setClass(this@RunApplication, MainActivity::class.java!!)
                        } else {
                            intent.setClass(this@RunApplication, SplashScreenActivity::class.java!!)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        }
                        intent.putExtra("to_act", "friends")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtra("from_push", true)
                        this@RunApplication.startActivity(intent)
                    }
                    "sport_tab" -> {
                        val intent = Intent()
                        if (hasRunning) {
                            intent.setClass(this@RunApplication, MainActivity::class.java!!)
                        } else {
                            intent.setClass(this@RunApplication, SplashScreenActivity::class.java!!)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        }
                        intent.putExtra("to_act", "sport")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtra("from_push", true)
                        this@RunApplication.startActivity(intent)
                    }
                    "msg_url" -> {
                        val intent = Intent()
                        if (hasRunning) {
                            intent.setClass(this@RunApplication, MainActivity::class.java!!)
                        } else {
                            intent.setClass(this@RunApplication, SplashScreenActivity::class.java!!)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        }
                        intent.putExtra("to_act", "web")
                        // The link target comes from the push's "url" extra, unchecked.
                        intent.putExtra("url", msg?.extra?.get("url"))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtra("from_push", true)
                        this@RunApplication.startActivity(intent)
                    }
                    else -> {
                    }
                }
            } else {
                // Pushes without a type just open the app, with no to_act or from_push extras.
                val intent = Intent()
                if (hasRunning) {
                    intent.setClass(this@RunApplication, MainActivity::class.java!!)
                } else {
                    intent.setClass(this@RunApplication, SplashScreenActivity::class.java!!)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                this@RunApplication.startActivity(intent)
            }
        }
    }

    companion object {
        /**
         * Shared application context, null until onCreate sets it.
         */
        var appContext: Context? = null
        /**
         * Index-aligned with emojiTexts: emojiIcons[i] is the icon for emojiTexts[i], so both
         * arrays must keep the same length and order.
         */
        val emojiIcons = intArrayOf(
                R.drawable.ic_emoji_heart
        )

        val emojiTexts = arrayOf("爱心")

        /**
         * Mutable moment shared across the app. It starts as an empty Moment() rather than null.
         */
        var currentMoment: Moment = Moment()
    }

}
