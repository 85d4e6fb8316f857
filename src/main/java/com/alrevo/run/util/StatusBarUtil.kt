/*
 * Adjusts an Activity window's status bar across API levels: its color, its translucency, its icon
 * tint, and extra top padding so content sits below the bar. Most calls branch on SDK_INT. From 21
 * the window's statusBarColor and systemUiVisibility are set directly, on 19–20 the window is made
 * translucent and a fake bar view or padding takes the bar's place, and below 19 most of them do
 * nothing. Dark-icon requests try two reflective hooks before the platform light-status-bar flag.
 * getStatusBarHeight sizes every padding and fake-view path, and applyAlpha gives the opaque color
 * actually drawn.
 */
package com.alrevo.run.util

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import com.alrevo.run.R
import kotlin.jvm.JvmOverloads

object StatusBarUtil {

    private val miuiVersionCodeProp = "ro.miui.ui.version.code"

    private val miuiVersionNameProp = "ro.miui.ui.version.name"

    private val miuiStorageProp = "ro.miui.internal.storage"

    private val homeTabKey = "HOME_CURRENT_TAB_POSITION"

    /**
     * Does a case-insensitive substring match of Build.MODEL against two model strings, and a
     * match on either returns false. An empty model counts as supported. setTranslucentWithPadding
     * sends unsupported models down the translucent-flag path even on Lollipop and later.
     */
    private fun isSupportedDevice(): Boolean {
        val deviceModel = getDeviceModel()
        if (!TextUtils.isEmpty(deviceModel)) {
            if (deviceModel.toUpperCase().contains("chm-thool".toUpperCase())) {
                return false
            }
            if (deviceModel.toUpperCase().contains("M6".toUpperCase())) {
                return false
            }
        }
        return true
    }

    fun getDeviceModel(): String {
        return android.os.Build.MODEL
    }

    /**
     * 设置状态栏颜色，4.4上用一个假的状态栏View代替
     *
     * @param color          状态栏颜色值
     * @param statusBarAlpha 状态栏透明度 (0-255)
     */
    @JvmOverloads
    fun setColor(activity: Activity, color: Int, statusBarAlpha: Int = 112) {
        // On 21+ statusBarColor is only shown when the window draws system bar backgrounds and is
        // not translucent, hence the flag add and clear first. The color is pre-blended by
        // applyAlpha, so the bar gets an opaque color.
        if (Build.VERSION.SDK_INT >= 21) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            activity.window.statusBarColor = applyAlpha(color, statusBarAlpha)
        } else if (Build.VERSION.SDK_INT >= 19) {
            // On 19–20 the bar itself can only be translucent, so a colored view of the bar's
            // height is laid over it.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView = activity.window.decorView as ViewGroup
            // Looking the fake view up by id makes repeated calls recolor the existing view
            // instead of stacking new ones. A view left GONE is shown again.
            val fakeStatusBarView: View? = decorView.findViewById(R.id.statusbarutil_fake_status_bar_view)
            if (fakeStatusBarView != null) {
                if (fakeStatusBarView.visibility == View.GONE) {
                    fakeStatusBarView.visibility = View.VISIBLE
                }
                fakeStatusBarView.setBackgroundColor(applyAlpha(color, statusBarAlpha))
            } else {
                decorView.addView(createStatusBarView(activity, color, statusBarAlpha))
            }
            // The decor now draws under the translucent bar, so the content's child layouts get
            // fitsSystemWindows to be padded down below it.
            setRootView(activity)
        }
    }

    /**
     * 创建一个和状态栏一样高的View
     */
    private fun createStatusBarView(activity: Activity, color: Int, alpha: Int): View {
        // Full width, exactly getStatusBarHeight tall, and tagged with the fixed id that setColor
        // searches for on later calls.
        val statusBarView = View(activity)
        statusBarView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity))
        statusBarView.setBackgroundColor(applyAlpha(color, alpha))
        statusBarView.id = R.id.statusbarutil_fake_status_bar_view
        return statusBarView
    }

    /**
     * 让内容布局的子ViewGroup适应系统窗口
     */
    private fun setRootView(activity: Activity) {
        // Only direct ViewGroup children of android.R.id.content are changed, and plain View
        // children are skipped. clipToPadding keeps their drawing out of the top padding that
        // fitsSystemWindows adds.
        val parent = activity.findViewById(android.R.id.content) as ViewGroup
        for (i in 0 until parent.childCount) {
            val childView = parent.getChildAt(i)
            if (childView is ViewGroup) {
                childView.fitsSystemWindows = true
                childView.clipToPadding = true
            }
        }
    }

    /**
     * 获取设备ID，获取不到时返回空字符串
     */
    fun getDeviceId(context: Context): String {
        // Both null and empty ids are normalized to "", so the return value is never null.
        val tm = context.getSystemService(android.content.Context.TELEPHONY_SERVICE) as TelephonyManager
        var deviceId = tm.deviceId
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = ""
        }
        return deviceId
    }

    /**
     * 使状态栏透明
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun setTranslucentStatusBar(activity: Activity) {
                // On 21+ the layout flags let content extend under the bar and keep insets stable,
                // and a transparent statusBarColor replaces the translucent scrim. Assigning
                // systemUiVisibility overwrites any flags set earlier.
                if (Build.VERSION.SDK_INT >= 21) {
                    val window = activity.window
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    val decorView = window.decorView
                    val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    decorView.systemUiVisibility = option
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window.statusBarColor = Color.TRANSPARENT
                } else if (Build.VERSION.SDK_INT >= 19) {
                    activity.window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                }
    }

    /**
     * 设置状态栏颜色
     */
    fun setStatusBarColorResource(activity: Activity, colorRes: Int) {
        if (Build.VERSION.SDK_INT >= 21) {
            val window = activity.window
            // The resolved color is written as is, with no applyAlpha blending.
            window.statusBarColor = activity.resources.getColor(colorRes)
        } else if (Build.VERSION.SDK_INT >= 19) {
            // The window is made translucent first, then the color resource is handed to a c_2
            // instance created for this activity.
            setTranslucentStatusBar(activity)
            val statusBarTint = com.yancy.gallerypick.e.c_2(activity)
            statusBarTint.a(true)
            statusBarTint.a(colorRes)
        }
    }

    /**
     * 设置深色字体
     * 设置状态栏黑色字体图标，
     * 适配4.4以上版本MIUIV、Flyme和6.0以上版本其他Android
     */
    fun setLightStatusBarMode(activity: Activity): Int {
        // Returns which mechanism took effect: 1 for the MiuiWindowManager hook, 2 for the
        // meizuFlags hook, 3 for the platform light-status-bar flag on 23+, and 0 otherwise. The
        // first hook that succeeds stops the chain.
        var result = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (setMiuiStatusBarDarkMode(activity, true)) {
                result = 1
            } else if (setMeizuStatusBarDarkIcon(activity.window, true)) {
                result = 2
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val window = activity.window
                val decorView = window.decorView
                // This assignment replaces every flag the decor view had, keeping only these two.
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                result = 3
            } else {
                // On 19–22 with neither hook, the bar is tinted with a color resource instead and
                // the result stays 0.
                setStatusBarColorResource(activity, R.color.black_alpha_60_color)
            }
        }
        return result
    }

    /**
     * 设置深灰色字体
     */
    fun setMidStatusBarMode(activity: Activity): Int {
        // Uses the same chain, dark-icon requests and return codes as setLightStatusBarMode. The
        // only difference is the color resource in the 19–22 fallback.
        var result = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (setMiuiStatusBarDarkMode(activity, true)) {
                result = 1
            } else if (setMeizuStatusBarDarkIcon(activity.window, true)) {
                result = 2
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val window = activity.window
                val decorView = window.decorView
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                result = 3
            } else {
                setStatusBarColorResource(activity, R.color.gray_text_color)
            }
        }
        return result
    }

    /**
     * 清除状态栏黑色字体图标
     */
    fun clearLightStatusBarMode(activity: Activity): Int {
        // Undoes dark icons with the same hook order and return codes as setLightStatusBarMode.
        var result = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (setMiuiStatusBarDarkMode(activity, false)) {
                result = 1
            } else if (setMeizuStatusBarDarkIcon(activity.window, false)) {
                result = 2
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val window = activity.window
                val decorView = window.decorView
                // Writing only LAYOUT_FULLSCREEN drops the light-status-bar flag along with every
                // other flag. The 19–22 branch below does the same but reports 0.
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                result = 3
            } else {
                val window = activity.window
                val decorView = window.decorView
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        }
        return result
    }

    /**
     * 设置状态栏深色浅色切换（小米）
     */
    fun setMiuiStatusBarDarkMode(activity: Activity, darkmode: Boolean): Boolean {
        // Every lookup goes through reflection. Where the MiuiWindowManager$LayoutParams class,
        // its field or setExtraFlags is absent, the exception is caught below and false is
        // returned. true means the call went through.
        val window = activity.window
        if (window != null) {
            val clazz = window.javaClass
            try {
                val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")//状态栏透明且黑色字体
                val darkModeFlag = field.getInt(layoutParams)
                val m = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                if (darkmode) {
                    CommonUtils.logMessage("小米，状态栏透明且黑色字体", "StatusBarUtil")
                    m.invoke(window, darkModeFlag, darkModeFlag)//状态栏透明且黑色字体
                } else {
                    CommonUtils.logMessage("小米，状态栏清除黑色字体", "StatusBarUtil")
                    m.invoke(window, 0, darkModeFlag)//清除黑色字体
                }
                // On 23+ the platform light-status-bar flag is also set or cleared to match
                // darkmode. The dark branch overwrites systemUiVisibility outright, while the
                // clear branch edits the current value bit by bit and keeps the other flags.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (darkmode) {
                        CommonUtils.logMessage("小米，开发版 7.7.13 及以后版本状态栏透明且黑色字体", "StatusBarUtil")
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                        val decorView = window.decorView
                        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    } else {
                        CommonUtils.logMessage("小米，开发版 7.7.13 及以后版本白色字体", "StatusBarUtil")
                        val decorView = window.decorView
                        var visibility = decorView.systemUiVisibility
                        visibility = visibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // 内容占用状态栏空间
                        visibility = visibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() // 清除黑色图标
                        decorView.systemUiVisibility = visibility
                    }
                }
                return true
            } catch (e: Exception) {
            }

        }
        return false
    }

    /**
     * 设置状态栏图标为深色和魅族特定的文字风格
     * 可以用来判断是否为Flyme用户
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    fun setMeizuStatusBarDarkIcon(window: Window?, dark: Boolean): Boolean {
        // Reads the static bit from MEIZU_FLAG_DARK_STATUS_BAR_ICON (hence getInt(null)) and sets
        // or clears it in the meizuFlags field of the window's own LayoutParams. A missing field
        // throws, is caught, and leaves the result false.
        var result = false
        if (window != null) {
            try {
                val lp = window.attributes
                val darkFlag = WindowManager.LayoutParams::class.java
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meizuFlags = WindowManager.LayoutParams::class.java
                        .getDeclaredField("meizuFlags")
                darkFlag.isAccessible = true
                meizuFlags.isAccessible = true
                val bit = darkFlag.getInt(null)
                var value = meizuFlags.getInt(lp)
                if (dark) {
                    value = value or bit
                } else {
                    value = value and bit.inv()
                }
                meizuFlags.setInt(lp, value)
                // Assigning the attributes back is what makes the window apply the changed flags.
                window.attributes = lp
                result = true
            } catch (e: Exception) {

            }

        }
        return result
    }

    /**
     * 添加状态栏高度，全屏显示，保持状态栏字体及图标度
     *
     * @param view 在setContentView()之后执行
     */
    fun addStatusBarHeight(context: Context, view: View) {
        // A positive height is a fixed size and grows by the bar height: for example, 56 px plus a
        // 72 px bar becomes 128 px. MATCH_PARENT and WRAP_CONTENT are negative and stay as they
        // are. The top padding grows either way, so a second call adds the bar height again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val params = view.layoutParams
            if (params != null && params.height > 0) {
                params.height += getStatusBarHeight(context)
            }
            view.setPadding(view.paddingLeft, view.paddingTop + getStatusBarHeight(context), view.paddingRight, view.paddingBottom)
        }
    }

    /**
     * 获取状态栏高度
     *
     * @param context 上下文
     * @return 状态栏高度
     */
    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        // Looks up the platform status_bar_height dimen by name. getIdentifier returns 0 when
        // nothing is found, and then 24 dp is converted with the system metrics: for example, 24 ×
        // 3.0 density = 72 px.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        } else {
            val systemResources = Resources.getSystem()
            result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, systemResources
                    .displayMetrics).toInt()
        }
        return result
    }

    /**
     * 根据Alpha预计状态栏颜色
     *
     * @param color 基色
     * @param alpha 透明度值 (0-255)
     * @return 预计的状态栏颜色
     */
    private fun applyAlpha(color: Int, alpha: Int): Int {
        // Blends toward black rather than making the color transparent. Each channel is scaled by
        // 1 − alpha/255 and rounded, and the result is opaque. For example, red 255 with alpha 112
        // gives ratio 0.5608, and 255 × 0.5608 + 0.5 = 143.5, which is stored as 143. Alpha 255
        // gives black. Alpha 0 returns the input unchanged, including its own alpha byte.
        var color = color
        if (alpha == 0) {
            return color
        }
        val ratio = 1 - alpha / 255f
        // 处理基色的透明度
        val rColor = (Color.red(color) * ratio + 0.5).toInt()
        val gColor = (Color.green(color) * ratio + 0.5).toInt()
        val bColor = (Color.blue(color) * ratio + 0.5).toInt()

        // 重新组合成颜色值
        color = Color.argb(255, rColor, gColor, bColor)
        return color
    }

    /**
     * 使状态栏透明
     *
     * @param view       要顶起的界面
     * @param parentView 同样要顶起的view
     */
    fun setTranslucentWithPadding(view: View?, activity: Activity, parentView: View?) {
        // Both branches end in applyStatusBarPadding, so view and parentView are pushed down
        // whichever way the bar is made see-through. Below KitKat neither the window nor the views
        // change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isSupportedDevice()) {
                val window = activity.window
                val decorView = window.decorView
                val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                decorView.systemUiVisibility = option
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
                applyStatusBarPadding(view, activity, parentView)
            } else {
                // Older APIs and models rejected by isSupportedDevice get FLAG_TRANSLUCENT_STATUS,
                // written back through window.attributes so the window applies it.
                val window = activity.window
                val localLayoutParams = window.attributes
                localLayoutParams.flags = localLayoutParams.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                window.attributes = localLayoutParams
                applyStatusBarPadding(view, activity, parentView)
            }
        }
    }

    /**
     * 给view设置状态栏高度的顶部内边距，获取不到高度时用40
     */
    private fun applyStatusBarPadding(view: View?, activity: Activity, parentView: View?) {
        // 40 px is used only when getStatusBarHeight reports 0. setPadding replaces the whole
        // padding, so any left, right or bottom padding is reset to 0.
        var statusBarHeight = getStatusBarHeight(activity)
        if (statusBarHeight == 0) {
            statusBarHeight = 40
        }
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setPadding(0, statusBarHeight, 0, 0)
        }
        if (parentView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            parentView.setPadding(0, statusBarHeight, 0, 0)
        }
    }

    // The names the screens also use for the calls above (the older ToolbarHelper/ToolbarUtil).
    fun setStatusBarColor(activity: Activity, color: Int, statusBarAlpha: Int) = setColor(activity, color, statusBarAlpha)
    /**
     * All three return this same object, so calls written as X.instance.bind(...) reach the
     * methods above.
     */
    val binder get() = this
    val ToolbarBinder get() = this
    val instance get() = this
    /**
     * Each of these forwards unchanged to setTranslucentWithPadding. bindActivity passes no views,
     * so only the window changes.
     */
    fun bind(view: View?, activity: Activity, parentView: View?) = setTranslucentWithPadding(view, activity, parentView)
    fun bindToolbar(view: View?, activity: Activity, parentView: View?) = setTranslucentWithPadding(view, activity, parentView)
    fun find(view: View?, activity: Activity, parentView: View?) = setTranslucentWithPadding(view, activity, parentView)
    fun setupToolbar(view: View?, activity: Activity, parentView: View?) = setTranslucentWithPadding(view, activity, parentView)
    fun setupDefaultToolbar(view: View?, activity: Activity, parentView: View?) = setTranslucentWithPadding(view, activity, parentView)
    fun fitToolbar(view: View?, activity: Activity, parentView: View?) = setTranslucentWithPadding(view, activity, parentView)
    fun adjustToolbar(view: View?, activity: Activity, parentView: View?) = setTranslucentWithPadding(view, activity, parentView)
    fun setNFCForSimpleToolBar(view: View?, activity: Activity, parentView: View?) = setTranslucentWithPadding(view, activity, parentView)
    fun bindActivity(activity: Activity) = setTranslucentWithPadding(null, activity, null)
    /**
     * These four forward to setLightStatusBarMode and return its 0–3 code.
     */
    fun setStatusBar(activity: Activity) = setLightStatusBarMode(activity)
    fun setStatusBarStyle(activity: Activity) = setLightStatusBarMode(activity)
    fun applyStatusBar(activity: Activity) = setLightStatusBarMode(activity)
    fun statucColorOther(activity: Activity) = setLightStatusBarMode(activity)
}

/**
 * Lets the type names ToolbarHelper and ToolbarUtil refer to this object.
 */
typealias ToolbarHelper = StatusBarUtil
typealias ToolbarUtil = StatusBarUtil
