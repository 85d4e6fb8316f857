/*
 * Hosts the home screen: a bottom RadioGroup of tabs plus a separate running entry, each showing
 * one fragment from FragmentFactory inside fl_index_container by hiding the previous fragment and
 * showing or adding the next. Launch and new intents pass through handleLaunchIntent, which either
 * runs a caller-supplied block (web_extra handling and start-tab choice) or, for push intents,
 * routes on the to_act extra. The activity implements HomeContract.Presenter and receives calls
 * such as showAutoCommitDialog, resumeRun, selectTab and the receiver registration from the object
 * stored in presenter. The flags isRunningTabActive, pendingBarHide and bottomBarVisible tie tab
 * changes, bottom-bar hiding and back-key handling together. Share results are routed to fragments
 * by flags held on BaseApplication.
 */
package com.alrevo.run

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.huawei.android.hms.agent.HMSAgent
import com.huawei.android.hms.agent.common.handler.ConnectHandler
import com.huawei.android.hms.agent.push.handler.GetTokenHandler
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.base.dialog.CommonAlertDialog
import com.alrevo.run.callback.HomeContract
import com.alrevo.run.presenter.IndexPresenter
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.RomUtils
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.ThemeLoader
import com.alrevo.run.util.UpdateManager
import com.alrevo.run.mine.model.event.MessageEvent
import com.alrevo.run.mine.view.dynamicdetail.PersonalFragment
import com.alrevo.run.model.Resp
import com.alrevo.run.model.User
import com.alrevo.run.model.UserCompleteInfo
import com.alrevo.run.model.theme.IndexConfigBean
import com.alrevo.run.running.RunningActivity
import com.alrevo.run.ui.discovery.DiscoveryFragment
import com.alrevo.run.ui.discovery.RunningFragment
import com.alrevo.run.ui.discovery.RunningTeamFragment
import com.alrevo.run.ui.discovery.WebShareFragment
import com.alrevo.run.user.UserSignInActivity
import com.alrevo.run.widget.AnimationRadioButton

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainIndexActivity : BaseActivity(), HomeContract.Presenter {

    //当前展示的fragment
    private var currentFragment: BaseFragment? = null
    /**
     * Set only by bindPresenter; because it is lateinit, setupTabListeners in onCreate throws if
     * binding has not happened by then.
     */
    private lateinit var presenter: HomeContract.View2

    //防意外关闭处理
    private lateinit var autoCommitDialog: CommonAlertDialog
    private lateinit var resumeDialog: CommonAlertDialog

    /**
     * Time of the last back press that only showed the exit toast; it is 0 until then, so the
     * first press always falls outside the 2000 ms window.
     */
    private var lastBackPressTime: Long = 0
    private val TAG = "MainIndexActivity"

    /**
     * Request code for READ_PHONE_STATE, matched again in onRequestPermissionsResult.
     */
    private val phoneStatePermissionRequestCode = 0x1001

    /**
     * True only while rb_shopping is the checked tab; hideBottomBar actually hides the bar only
     * then.
     */
    private var isRunningTabActive: Boolean = false
    /**
     * Set when hideBottomBar is asked while that tab is not active; the tab listener hides the bar
     * once rb_shopping is checked with this still set.
     */
    private var pendingBarHide: Boolean = false
    /**
     * Tracks whether rg_index is shown; handleBackKey also uses it to choose between exiting and
     * passing back to WebShareFragment.
     */
    private var bottomBarVisible: Boolean = true
    /**
     * True when the latest handled intent carried from_push; checkForUpdate skips the version
     * check then.
     */
    private var fromPush: Boolean = false

    //格子王圈地成功webExtra为空字符传
    var webExtra: String = ""

    /**
     * Height of fl_index_container from the first layout pass, taken while the bar is visible;
     * showBottomBar restores it. It stays 0 until that pass runs.
     */
    private var layoutHeight: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CommonUtils.logMessage("onCreate()",TAG)
        setContentView(R.layout.activity_main_index)
        StatusBarUtil.setLightStatusBarMode(this)

        initDialogs()

        // Read here for early presenter calls; handleLaunchIntent sets it again a few lines later.
        fromPush = intent.getBooleanExtra("from_push", false)

        //init presenter
        IndexPresenter(this, this.api)

        // Calls presenter.startTimeReceiver first, so the presenter must already be bound.
        setupTabListeners()

        //eventbus
        EventBus.getDefault().register(this)

        //setup huawei sdk
        if (RomUtils.isHuawei()) connectHms()

        // The listener removes itself on its first call, so layoutHeight is captured once, before
        // any hideBottomBar changes the container size.
        findViewById<FrameLayout>(R.id.fl_index_container).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<FrameLayout>(R.id.fl_index_container).viewTreeObserver.removeOnGlobalLayoutListener(this)
                layoutHeight = findViewById<FrameLayout>(R.id.fl_index_container).height
            }
        })

        //外挂、web格子地图圈地成功展示
        val intent = intent
        // For a non-push intent this block runs: any web_extra, empty or not, ends on the shopping
        // tab via showMarket; without it the start tab follows the stored router setting.
        handleLaunchIntent(intent) {
            if (intent != null && intent.hasExtra("web_extra")) {
                webExtra = intent.getStringExtra("web_extra")
                CommonUtils.logMessage("web_extra = $webExtra", TAG)
                if (webExtra.isNotEmpty()) showMarket(webExtra)
                else {
                    webExtra = ""
                    showMarket("")
                }

            } else selectNearbyTabIfNeeded()

        }

        // Runs on every onCreate; the stored time below limits how often the call is made.
        showHomeAd()

    }

    private fun showHomeAd() {
        // Skips when an ad time is stored and less than 24 h (86,400,000 ms) have passed: a time
        // stored 10 h ago gives 36,000,000 ms, so it returns.
        if (PreferenceManager.getInterstitialAdTime() > 0 &&
                System.currentTimeMillis()-PreferenceManager.getInterstitialAdTime() < 24 * 60 * 60 * 1000) {
            return
        } else {
            // Width in dp is pixels divided by density, e.g. 1080 px at density 3.0 gives 360 dp,
            // and 300 is passed on.
            var width: Float = resources.displayMetrics.widthPixels.toFloat()// 屏幕宽（像素，如：480px）
            var dpWidth = width/resources.displayMetrics.density // 屏幕宽（dp，如：320dp）
            com.mob.adsdk.b_2.a().a(this, "i1", dpWidth.toFloat()-60, null)
            // The time is stored right after the call, which restarts the 24 h window.
            PreferenceManager.setInterstitialAdTime(System.currentTimeMillis())
        }

    }

    private fun selectNearbyTabIfNeeded() {
        // A root_view_run of 1 opens the running view; any other value checks rb_fujin, which
        // fires the tab listener.
        if (PreferenceManager.getRouter().getRoot_view_run() == 1) {
            switchToRunning(false)
        } else {
            val rb = findViewById<AnimationRadioButton>(R.id.rb_fujin)
            rb.isChecked = true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: MessageEvent) {
        // Message 4 sends the user to sign-in; finish closes this screen after the start.
        if (msg.message == 4) {
            val intent = Intent(this, UserSignInActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle?) {
        CommonUtils.logMessage("onSaveInstanceState", TAG)
    }

    private fun initDialogs() {
        createDialogs()
    }

    private fun createDialogs() {
        // Both dialogs use setDismissible(false), so only the positive button closes them, after
        // starting RunningActivity; this one also passes auto_commit=true.
        autoCommitDialog = CommonAlertDialog(this)
        autoCommitDialog.setContentText("系统检测到存在非正常结束跑步\n由于间隔时间较长，已为你结算上次跑步数据，点击确定前往上传")
        autoCommitDialog.setPositiveButton("确定") {
            startActivity(Intent(baseContext, RunningActivity::class.java)
                    .putExtra("auto_commit", true))
            autoCommitDialog.dismiss()
        }
        autoCommitDialog.setDismissible(false)

        resumeDialog = CommonAlertDialog(this)
        resumeDialog.setContentText("系统检测到存在非正常结束跑步，将为您恢复到上次跑步状态")
        resumeDialog.setPositiveButton("确定") {
            startActivity(Intent(baseContext, RunningActivity::class.java))
            resumeDialog.dismiss()
        }
        resumeDialog.setDismissible(false)
    }

    private fun setupTabListeners() {
        // Starts the presenter's receiver; onDestroy stops it through stopTimeReceiver.
        presenter.startTimeReceiver()

        // Each checked change replaces the visible fragment, resets the running label colour and
        // sets the status-bar mode. clearCheck from switchToRunning also fires it with -1, which
        // lands in the empty else branch but still runs the bar update below.
        findViewById<RadioGroup>(R.id.rg_index)
                .setOnCheckedChangeListener { _, checked ->
                    when (checked) {
                        R.id.rb_fujin -> {
                            isRunningTabActive = false
                            resetRunningTextColor()
                            // Index 0 feeds the nearby tab; the !! throws if the factory returns
                            // null for an index.
                            replaceFragment(FragmentFactory.create(0)!!)
                                    .commitAllowingStateLoss()

                            StatusBarUtil.setLightStatusBarMode(this@MainIndexActivity)
                        }

                        R.id.rb_running_team -> {
                            isRunningTabActive = false
                            resetRunningTextColor()
                            replaceFragment(FragmentFactory.create(1)!!)
                                    .commitAllowingStateLoss()

                            // Needs a stored user, or !! throws. A user needing a team or lacking
                            // a team id gets the light status bar; a user with a team id has light
                            // mode cleared.
                            val u = PreferenceManager.getUser()!!
                            if (u.need_team || u.team_info == null ||
                                    TextUtils.isEmpty(u.team_info!!.id)) {
                                StatusBarUtil.setLightStatusBarMode(this@MainIndexActivity)
                            } else {
                                StatusBarUtil.clearLightStatusBarMode(this@MainIndexActivity)
                            }
                        }

                        R.id.rb_shopping -> {
                            // The only branch that sets isRunningTabActive, which lets a deferred
                            // hide take effect.
                            isRunningTabActive = true
                            resetRunningTextColor()
                            replaceFragment(FragmentFactory.create(3)!!)
                                    .commitAllowingStateLoss()

                            StatusBarUtil.setLightStatusBarMode(this@MainIndexActivity)
                        }

                        R.id.rb_mine -> {
                            isRunningTabActive = false
                            resetRunningTextColor()
                            replaceFragment(FragmentFactory.create(4)!!)
                                    .commitAllowingStateLoss()

                            StatusBarUtil.setLightStatusBarMode(this@MainIndexActivity)
                        }

                        else -> {
                        }
                    }
                    // Hides only when rb_shopping is active and a hide was deferred; every other
                    // case shows the bar.
                    if (isRunningTabActive && pendingBarHide)hideBottomBar() else showBottomBar()
                    // Runs the commitAllowingStateLoss transaction immediately, so the fragment is
                    // attached before the listener returns.
                    supportFragmentManager.executePendingTransactions()
                }


        // rb_running is a LinearLayout outside the RadioGroup, so it uses a click listener instead
        // of the checked listener.
        findViewById<LinearLayout>(R.id.rb_running)
                .setOnClickListener { switchToRunning(false) }

    }

    private fun switchToRunning(resetTab: Boolean) {
        // Unchecks every radio button, since the running entry is not part of the group, then
        // gives its label color_FF6300.
        findViewById<RadioGroup>(R.id.rg_index).clearCheck()
        findViewById<TextView>(R.id.rb_running_text).setTextColor(resources.getColor(R.color.color_FF6300))
        // Cleared after clearCheck, so a later hideBottomBar defers instead of hiding.
        isRunningTabActive = false
        replaceFragment(FragmentFactory.create(2)!!)
                .commitAllowingStateLoss()

        StatusBarUtil.setLightStatusBarMode(this)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, as do the presenter checks below.
        fetchProfile { }

        presenter.checkUnfinishedRun()
        presenter.syncPosition()

        // A non-zero stored height triggers an upload; on success the stored info is replaced with
        // a new UserCompleteInfo.
        if (PreferenceManager.getUserCompleteInfo().height.toInt() != 0) {
            uploadProfile(PreferenceManager.getUserCompleteInfo().height,
                    PreferenceManager.getUserCompleteInfo().weight)
        }
    }

    private fun uploadProfile(height: Short, weight: Short) {
        // Values are sent as strings, with is_accept_protocol always "true".
        val data = HashMap<String, String>()
        data.put("height", height.toString())
        data.put("weight", weight.toString())
        data.put("is_accept_protocol", true.toString())
        api.userService().updateProfile(data).enqueue(object : Callback<Resp<User>> {
            override fun onResponse(call: Call<Resp<User>>, response: Response<Resp<User>>) {
                // Counts as success only with HTTP success, a body, code 1 and non-null data;
                // anything else keeps the values on the local user instead.
                if (response.isSuccessful && response.body() != null &&
                        response.body()!!.code == 1 && response.body()!!.data != null) {
                    val u = response.body()!!.data!!
                    PreferenceManager.setUser(u)
                    PreferenceManager.setUserCompleteInfo(UserCompleteInfo())
                } else updateLocalProfile(height, weight)
            }

            override fun onFailure(call: Call<Resp<User>>, t: Throwable) {
                updateLocalProfile(height, weight)
                CommonUtils.logError(t, TAG)
            }
        })
    }

    /**
     * Changes only the in-memory user, if any; nothing is stored or resent here.
     */
    private fun updateLocalProfile(height: Short, weight: Short) {
        user?.need_complete = false
        user?.weight = weight.toInt()
        user?.height = height.toInt()
    }

    /**
     * Push intents route on to_act; other intents handle web_extra and then always go to
     * forwardNewIntentToFragment.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        CommonUtils.logMessage("onNewIntent", TAG)
        handleLaunchIntent(intent) {

            if (intent != null && intent.hasExtra("web_extra")) {
                webExtra = intent.getStringExtra("web_extra")
                CommonUtils.logMessage("web_extra = $webExtra", TAG)
                if (webExtra.isNotEmpty()) showMarket(webExtra)
                else {
                    webExtra = ""
                    showMarket("")
                }
            }

            forwardNewIntentToFragment(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.stopTimeReceiver()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Called by the presenter; push launches skip it. Without READ_PHONE_STATE it asks first and
     * onRequestPermissionsResult runs the check.
     */
    override fun checkForUpdate() {
        if (fromPush) {
            return
        } else {
            if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.READ_PHONE_STATE),
                        phoneStatePermissionRequestCode)
            } else {
                UpdateManager.getApiManager().checkVersion(this, true)
            }
        }

    }

    /**
     * Guarded so repeated calls don't show the dialog twice.
     */
    override fun showAutoCommitDialog() {
        if (!autoCommitDialog.isShowing)
            autoCommitDialog.show()
    }

    override fun resumeRun() {
        startActivity(Intent(baseContext, RunningActivity::class.java))
    }

    override fun startCheckDataService() {
        startService(Intent(this, CheckDataService::class.java))
    }

    override fun onResponse2(code: Int, resp: Resp<*>?) { }


    override fun onError2(code: Int, message: String) { }

    override fun onWarning(code: Int, message: String) { }

    /**
     * ACTION_TIME_TICK is delivered only to receivers registered in code, once a minute;
     * index_action is an app-defined action sent to the same receiver.
     */
    override fun registerTimeReceiver(mRecive: BroadcastReceiver) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_TIME_TICK)
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED)
        intentFilter.addAction("index_action")
        registerReceiver(mRecive, intentFilter)
    }

    /**
     * Must receive the receiver passed to registerTimeReceiver, or unregisterReceiver throws
     * IllegalArgumentException.
     */
    override fun unregisterTimeReceiver(mRecive: BroadcastReceiver) {
        unregisterReceiver(mRecive)
    }

    override fun bindPresenter(presenter: HomeContract.View2) {
        this.presenter = presenter
    }

    /**
     * Fragments are tagged by class name. One that is neither added nor found by tag is added
     * after hiding the current one; otherwise the current one is hidden and e shown, even when e
     * is already current. The caller commits the returned transaction, but currentFragment already
     * points at e.
     */
    private fun replaceFragment(e: BaseFragment): FragmentTransaction {
        val transaction = supportFragmentManager.beginTransaction()
        val current = currentFragment

        if (!e.isAdded &&
                supportFragmentManager.findFragmentByTag(e::class.java.name) == null) {
            if (current != null) transaction.hide(current)
            transaction.add(R.id.fl_index_container, e, e::class.java.name)
        } else if (current != null) {
            transaction.hide(current).show(e)
        } else {
            transaction.show(e)
        }

        currentFragment = e
        return transaction
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == phoneStatePermissionRequestCode) {
            // Empty results mean the request was cancelled; that and a denial both call
            // checkVersion with false, while a grant passes true.
            if (grantResults.isEmpty() || PackageManager.PERMISSION_GRANTED != grantResults[0]) {
                UpdateManager.getApiManager().checkVersion(this, false)
            } else {
                UpdateManager.getApiManager().checkVersion(this, true)
            }
        }

    }


    /**
     * 切换到指定的首页标签
     */
    override fun selectTab(tab: Int, range: Int) {
        // The factory is called before the switch, and the casts for tabs 0 and 2 throw
        // ClassCastException if it returns another type.
        val e: BaseFragment = FragmentFactory.create(tab)!!

        // range is used only for tab 0.
        if (tab == 0)
            (e as DiscoveryFragment).switchTab(range)

        // Tabs 0, 1, 3 and 4 check a radio button, which fires the tab listener; tab 2 goes
        // through switchToRunning. Other values do nothing after the factory call.
        when (tab) {
            1 -> {
                findViewById<AnimationRadioButton>(R.id.rb_running_team).isChecked = true
                resetRunningTextColor()
            }
            2 -> {
                (e as RunningFragment).scrollToTop()
                switchToRunning(false)
            }
            0 -> {
                findViewById<AnimationRadioButton>(R.id.rb_fujin).isChecked = true
                resetRunningTextColor()
            }
            4 -> {
                findViewById<AnimationRadioButton>(R.id.rb_mine).isChecked = true
                resetRunningTextColor()
            }

            3 -> {
                findViewById<AnimationRadioButton>(R.id.rb_shopping).isChecked = true
                resetRunningTextColor()
            }
        }
    }

    private fun resetRunningTextColor() {
        findViewById<TextView>(R.id.rb_running_text).setTextColor(resources.getColor(R.color.color_nine_gray))
    }

    /**
     * Back is always consumed here, so the default finish never runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackKey()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * With the bar visible, two presses within 2000 ms exit: presses at t and t+1500 reset the
     * theme and finish, while t+2500 only restarts the window with a new toast. With the bar
     * hidden, back goes to WebShareFragment if found by tag and the activity stays open.
     */
    private fun handleBackKey() {
        if (bottomBarVisible) {
            if (System.currentTimeMillis() - lastBackPressTime <= 2000) {
                ThemeLoader.getTheme().resetLoaded()
                finish()
            } else {
                lastBackPressTime = System.currentTimeMillis()
                showMessageToast("再按一次退出微马")
            }

        } else {
            val fragment = supportFragmentManager.findFragmentByTag(WebShareFragment::class.java.name)
            if (fragment != null) {
                (fragment as WebShareFragment).notifyNativeBack()
            }
        }
    }

    /**
     * Each radio tab gets a checked/default selector from the theme; the running image gets only
     * its default bitmap, since it is not a checkable button.
     */
    override fun showConfig(indexCofig: IndexConfigBean, mThemeHelper: ThemeLoader) {
        setRadioIcon(findViewById<RadioButton>(R.id.rb_fujin),
                buildIconSelector(indexCofig.find.pressIcon, indexCofig.find.defalutIcon, mThemeHelper))
        setRadioIcon(findViewById<RadioButton>(R.id.rb_running_team),
                buildIconSelector(indexCofig.runTeam.pressIcon,
                        indexCofig.runTeam.defalutIcon, mThemeHelper))
        findViewById<ImageView>(R.id.rb_running_img)?.setImageBitmap(mThemeHelper.loadBitmap(indexCofig.runNew.defalutIcon))
        setRadioIcon(findViewById<RadioButton>(R.id.rb_shopping), buildIconSelector(indexCofig.shop.pressIcon, indexCofig.shop.defalutIcon, mThemeHelper))
        setRadioIcon(findViewById<RadioButton>(R.id.rb_mine),
                buildIconSelector(indexCofig.mine.pressIcon,
                        indexCofig.mine.defalutIcon, mThemeHelper))

    }

    /**
     * StateListDrawable uses the first matching state set, and the empty set matches any state, so
     * the checked entry must be added first or the press icon never shows.
     */
    fun buildIconSelector(press: String, defaultIcon: String, mThemeHelper: ThemeLoader): Drawable {
        val selector = StateListDrawable()
        selector.addState(intArrayOf(android.R.attr.state_checked),
                BitmapDrawable(resources, mThemeHelper.loadBitmap(press)))
        selector.addState(intArrayOf(), BitmapDrawable(resources, mThemeHelper.loadBitmap(defaultIcon)))
        return selector
    }

    fun setRadioIcon(rb: RadioButton, drawable: Drawable) {
        // Places the icon above the text at its intrinsic size; the other three sides are cleared.
        rb.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null)
    }

    //切换至发现商城并加载新的url
    private fun showMarket(extra: String) {
        // The URL reaches only a WebShareFragment that is already added; if none exists, only the
        // tab is selected.
        val fragment = supportFragmentManager.findFragmentByTag(WebShareFragment::class.java.name)
        if (fragment != null) {
            CommonUtils.logMessage("extra =" + extra + ",market != null", TAG)
            (fragment as WebShareFragment).loadNewUrl(extra)
        }
        // Checking rb_shopping fires the tab listener, which shows fragment 3 and sets
        // isRunningTabActive.
        findViewById<RadioGroup>(R.id.rg_index).check(R.id.rb_shopping)
    }

    /**
     * Does nothing when already hidden; outside the rb_shopping tab the request is only remembered
     * in pendingBarHide.
     */
    fun hideBottomBar() {
        if (!bottomBarVisible) return

        if (!isRunningTabActive) {
            pendingBarHide = true
            return
        }

        pendingBarHide = false

        // The container gets MATCH_PARENT height to fill the space freed by the bar.
        findViewById<RadioGroup>(R.id.rg_index).setVisibility(View.GONE)
        var params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
        findViewById<FrameLayout>(R.id.fl_index_container).setLayoutParams(params)

        bottomBarVisible = false
    }

    fun showBottomBar() {
        // Restores layoutHeight, measured at first layout; if that pass has not run yet it is 0.
        if (bottomBarVisible) return

        findViewById<RadioGroup>(R.id.rg_index).setVisibility(View.VISIBLE)
        var params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                layoutHeight)
        findViewById<FrameLayout>(R.id.fl_index_container).setLayoutParams(params)

        bottomBarVisible = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Concatenates with no separator, e.g. 10103 and -1 log as "10103-1".
        CommonUtils.logMessage("" + requestCode + resultCode, TAG)
        // Only these three request codes go to forwardResultToFragment; others stop at super.
        if (requestCode == 10103 ||
                requestCode == 10104 ||
                requestCode == 11103) {
            forwardResultToFragment(data)
        }
    }

    private fun forwardResultToFragment(data: Intent?) {
        // Flags are checked in order QQ, Weibo, then the default WebShareFragment; each flag is
        // cleared after use even if the tagged fragment is absent, so the next result falls to the
        // default.
        if (BaseApplication.isQqShareResult) {
            var runFragment = supportFragmentManager.findFragmentByTag(RunningTeamFragment::class.java.name)
            if (runFragment != null) {
                (runFragment as RunningTeamFragment).handleQqResult(data)
            }
            BaseApplication.isQqShareResult = false
        } else if (BaseApplication.isWeiboShareResult) {
            var runFragment = supportFragmentManager.findFragmentByTag(PersonalFragment::class.java.name)
            if (runFragment != null) {
                (runFragment as PersonalFragment).handleQQResult(data)
            }
            BaseApplication.isWeiboShareResult = false
        } else {
            val fragment = supportFragmentManager.findFragmentByTag(WebShareFragment::class.java.name)
            if (fragment != null) {
                (fragment as WebShareFragment).handleQqResult(data)
            }
        }
    }

    /**
     * Same routing and flag clearing as forwardResultToFragment, but each fragment receives
     * handleWeiboResult.
     */
    private fun forwardNewIntentToFragment(data: Intent) {
        if (BaseApplication.isQqShareResult) {
            var runFragment = supportFragmentManager.findFragmentByTag(RunningTeamFragment::class.java.name)
            if (runFragment != null) {
                (runFragment as RunningTeamFragment).handleWeiboResult(data)
            }
            BaseApplication.isQqShareResult = false
        } else if (BaseApplication.isWeiboShareResult) {
            var runFragment = supportFragmentManager.findFragmentByTag(PersonalFragment::class.java.name)
            if (runFragment != null) {
                (runFragment as PersonalFragment).handleWeiboResult(data)
            }
            BaseApplication.isWeiboShareResult = false
        } else {
            val fragment = supportFragmentManager.findFragmentByTag(WebShareFragment::class.java.name)
            if (fragment != null) {
                (fragment as WebShareFragment).handleWeiboResult(data)
            }
        }
    }


    /**
     * Called only on Huawei ROMs from onCreate; the token is requested after connect whatever
     * result value is passed.
     */
    private fun connectHms() {
        HMSAgent.connect(this, object : ConnectHandler {
            override fun onConnect(result: Int) {
                fetchPushTokenNow()
            }
        })
    }

    private fun fetchPushTokenNow() {
        // The result code is not checked.
        HMSAgent.Push.getToken(object : GetTokenHandler {
            override fun onResult(result: Int) {

            }
        })
    }

    /**
     * Non-push intents run function and clear fromPush. Push intents set fromPush, ignore function
     * and act on to_act: msg_main checks rb_fujin, msg_url opens WebViewActivity, msg_market opens
     * the shop, msg_run opens running. A missing, empty or unknown to_act does nothing.
     */
    private fun handleLaunchIntent(intent: Intent, function: (() -> Unit)?) {
        if (!intent.getBooleanExtra("from_push", false)) {
            function?.invoke()
            fromPush = false
        } else {
            fromPush = true
            if (!intent.hasExtra("to_act") || TextUtils.isEmpty(intent.getStringExtra("to_act")))
                return
            when (intent.getStringExtra("to_act")) {
                "msg_main" -> findViewById<AnimationRadioButton>(R.id.rb_fujin).isChecked = true
                "msg_url" -> {
                    val url: String
                    // With redirect_type token the stored token is appended: url_data without "?"
                    // gets "?token=" plus the token, while url_data that already has a query gets
                    // "&token=".
                    if (intent.getStringExtra("redirect_type") == "token") {
                        if (intent.getStringExtra("url_data").indexOf("?") == -1) {
                            url = intent.getStringExtra("url_data") + "?token=" + PreferenceManager.getUserToken()
                        } else {
                            url = intent.getStringExtra("url_data") + "&token=" + PreferenceManager.getUserToken()
                        }
                    } else {
                        url = intent.getStringExtra("url_data")
                    }

                    val i: Intent = Intent(this, WebViewActivity::class.java)
                            .putExtra("web_title", intent.getStringExtra("web_title"))
                            .putExtra("url_data", url)

                    // Share extras are copied only when is_share is true; otherwise is_share=false
                    // is set explicitly.
                    if (intent.getBooleanExtra("is_share", false)){
                        i.putExtra("is_share", true)
                                .putExtra("share_title", intent.getStringExtra("share_title"))
                                .putExtra("abstract_content", intent.getStringExtra("abstract_content"))
                                .putExtra("cover_item", intent.getStringExtra("cover_item"))
                    } else{
                        i.putExtra("is_share", false)
                    }

                    startActivity(i)

                    // The home screen under the web page still gets a tab chosen by the router
                    // setting.
                    selectNearbyTabIfNeeded()
                }
                "msg_market" -> if (intent.hasExtra("url_data") && !TextUtils.isEmpty(intent.getStringExtra("url_data"))) {
                    webExtra = intent.getStringExtra("url_data")
                    showMarket(webExtra)
                } else showMarket("")
                "msg_run" -> switchToRunning(false)
            }
        }

    }
}
