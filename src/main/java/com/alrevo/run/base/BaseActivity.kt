/*
 * Base screen that the app's activities extend. It sets up shared dialogs and font scaling when
 * created, reports resume and pause to the analytics agent, and on every resume checks the stored
 * session: a screen without a token goes to sign-in, and a user who still needs a team may go to
 * the join-team screen. Server replies pass through handleApiError or showTipsToast, which turn
 * the reply's tips code into a relogin dialog, a redirect dialog or a toast. Session state lives
 * in PreferenceManager fields, which fetchProfile writes and clearUserSession and logout reset.
 * The one-line members at the end forward to these helpers under other names.
 */
package com.alrevo.run.base

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.umeng.analytics.MobclickAgent
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.R
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.base.dialog.CommonAlertDialog
import com.alrevo.run.base.dialog.ResultDialog
import com.alrevo.run.base.dialog.ToastDialog
import com.alrevo.run.iot.model.IotBleSaveData
import com.alrevo.run.iot.model.WMBleDevice
import com.alrevo.run.mine.model.http.UserInfoEntity
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.model.User
import com.alrevo.run.model.UserRunInfo
import com.alrevo.run.provider.MessageHelper
import com.alrevo.run.team.JoinTeamActivity
import com.alrevo.run.user.UserSignInActivity
import com.alrevo.run.util.NetworkUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.ResponseErrorParser
import com.alrevo.run.util.UiUtils
import com.alrevo.run.util.CommonUtils.logMessage
import com.alrevo.run.widget.EmojiTextVew
import com.alrevo.run.widget.LoadingDialog
import com.alrevo.run.widget.MessageDialog
import com.alrevo.run.widget.ProgressLayout

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Older names of this base. */
typealias BaseActivity2 = BaseActivity
/**
 * Unlike the aliases around it, this one names PhotoPickerActivity, not BaseActivity.
 */
typealias BaseActivity3 = PhotoPickerActivity
typealias BaseTeamActivity = BaseActivity

/**
 * Subclasses tune the resume-time checks through signInRequired, autoRedirect, joinTeamCheck and
 * pageTag, so these must be set before onResume runs, for example in onCreate.
 */
open class BaseActivity : AppCompatActivity() {
    /**
     * The ServiceGenerator object itself; fetchProfile reaches userService through it.
     */
    val api = ServiceGenerator
    /**
     * Snapshot of PreferenceManager.user, taken again by each checkUserState; it stays null until
     * the first onResume, and checkAccountRole reads it.
     */
    var user: User? = null
    /**
     * Built in onCreate; as a lateinit it throws UninitializedPropertyAccessException if read
     * before then.
     */
    lateinit var mSubmitToast: ResultDialog
    /**
     * Off by default, so neither the join-team redirect in checkUserState nor the code-1000 branch
     * of fetchProfile runs unless a subclass turns it on.
     */
    var joinTeamCheck = false


    fun setStatusColorForToolBar(view: View) {

    }

    /**
     * These three views stay null until createHeaderView inflates the pull header; the private
     * setters leave that method as their only writer.
     */
    var pullProgress: ProgressBar? = null
        private set
    var pullText: TextView? = null
        private set
    var pullArrow: ImageView? = null
        private set
    private var updatedAtText: TextView? = null
    /**
     * Created in onCreate and dismissed in onPause, so showToast must not run before onCreate.
     */
    private lateinit var toast: ToastDialog

    private lateinit var progressDialog: LoadingDialog
    /**
     * Built lazily on first need and kept for reuse. The text is set only when the dialog is first
     * built, so a later call shows the same dialog with its first message.
     */
    private var reloginDialog: CommonAlertDialog? = null
    private var resultDialog: CommonAlertDialog? = null
    private var statusBuilder: MessageDialog.Builder? = null

    private var statusDialog: MessageDialog? = null

    private var messageToast: Toast? = null
    private var messageText: TextView? = null

    private var alertBuilder: MessageDialog.Builder? = null

    var alertDialog: MessageDialog? = null
        private set

    /**
     * Only hideNavigationIcon clears this; once it is false, both the back key and the toolbar
     * arrow do nothing.
     */
    private var backEnabled: Boolean = true
    /**
     * When true, checkUserState sends a visitor with no stored token to the sign-in screen.
     */
    var signInRequired: Boolean = true
    /**
     * Gates the 401 branch of fetchProfile for error codes 1001 and 1006, which clears the session
     * and returns to the main screen.
     */
    var autoRedirect: Boolean = true

    /**
     * checkUserState compares this with "JoinTeamActivity", so the join-team screen never
     * redirects to itself.
     */
    var pageTag = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The dialogs are created before any helper can use them; showProgress, showToast and
        // onPause all rely on them existing.
        toast = ToastDialog(this)
        progressDialog = LoadingDialog(this)
        progressDialog.setDismissable(true)
        mSubmitToast = ResultDialog(this)
        // On Lollipop and later the content is drawn under the status bar, so each layout has to
        // leave room for it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
        // 调整系统字体大小
        applyFontScale()

    }

    override fun onResume() {
        super.onResume()
        // Paired with the onPause call below, so the analytics agent can time each visit to the
        // screen.
        MobclickAgent.onResume(this)
        // This runs on every resume, not only on create, so a token cleared while the screen sat
        // in the background sends the user to sign-in on return.
        checkUserState()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
        // Keeps the toast from staying on screen after this activity leaves the foreground.
        if (toast.isShowing) {
            toast.dismiss()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    /**
     * The toolbar arrow also calls this; when backEnabled is true, finish follows the default
     * handling, and when it is false the press is ignored.
     */
    override fun onBackPressed() {
        if (backEnabled) {
            super.onBackPressed()
            finish()
        }
    }


    /**
     * Call after setContentView. It does nothing if the layout has no R.id.toolbar; otherwise it
     * hides the action bar's own title, puts the activity title in txt_title in bold, and makes
     * the navigation icon act as back.
     */
    fun setupToolbar() {
        if (this.findViewById<View>(R.id.toolbar) != null) {

            setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            val vew = this.findViewById<View>(R.id.txt_title) as EmojiTextVew?
            vew?.text = title
            val vew2 = this.findViewById<View>(R.id.txt_title) as EmojiTextVew?
            vew2?.paint?.isFakeBoldText = true
            (findViewById<View>(R.id.toolbar) as Toolbar).setNavigationIcon(R.drawable.navbar_return)

            (findViewById<View>(R.id.toolbar) as Toolbar).setNavigationOnClickListener {
                onBackPressed()
            }
        }

    }


    /**
     * Besides removing the arrow, this turns off the back key for the rest of this screen's life.
     */
    fun hideNavigationIcon() {
        if (this.findViewById<View>(R.id.toolbar) != null) {
            this.backEnabled = false
            (findViewById<View>(R.id.toolbar) as Toolbar).setNavigationIcon(null)
        }

    }

    // The older screens' switches: this base has no swipe-back; the nav icon and title live in the toolbar.
    fun setNavVisible(visible: Boolean) { if (!visible) hideNavigationIcon() }
    fun setTitleVisible(visible: Boolean) { findViewById<View>(R.id.txt_title)?.visibility = if (visible) View.VISIBLE else View.GONE }
    fun setSwipeEnabled(enabled: Boolean) {}
    fun setSwipeBackEnabled(enabled: Boolean) = setSwipeEnabled(enabled)
    /**
     * Adds or clears the window's fullscreen flag, which hides the status bar while it is set.
     */
    fun setFullScreen(full: Boolean) { if (full) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN) else window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN) }
    fun setStatusBarTranslucent(translucent: Boolean) { if (translucent) window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) else window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) }

    /**
     * Writes nothing when the layout lacks a toolbar, even if txt_title exists.
     */
    fun setTitleText(s: String?) {
        if (this.findViewById<View>(R.id.toolbar) != null) {
            val vew = this.findViewById<View>(R.id.txt_title) as EmojiTextVew?
            vew?.value = s
        }


    }

    /**
     * Resets each stored session field to an empty or default value. The stored messages are
     * cleared first, while PreferenceManager.user still holds the old id, because the user is
     * replaced a few lines later. BaseApplication.currentActivity must be set, or the !! throws.
     */
    fun clearUserSession() {
        MessageHelper(BaseApplication.currentActivity!!).clear(PreferenceManager.user.id)
        PreferenceManager.userToken = ""
        PreferenceManager.chatId = ""
        PreferenceManager.chatToken = ""
        PreferenceManager.home = Resp.Home("", 0, 0, false, "", "", 0.0f, 0.0f, "", "", false, 0)
        PreferenceManager.user = User()
        PreferenceManager.mainUserInfo = UserInfoEntity()
        PreferenceManager.shareTeamUrl = ""
        PreferenceManager.runInfoBefore = UserRunInfo()
        PreferenceManager.bleDevice = WMBleDevice()
        // Step record reset to an empty date and zero steps, stored as iotBleSaveData below.
        val ddd = IotBleSaveData()
        ddd.date = ""
        ddd.step = 0
        PreferenceManager.todayStepServer = Resp.TodayStep()
        PreferenceManager.iotBleSaveData = ddd
        PreferenceManager.todayCompleteStep = Resp.TodayCompleteStep()
        PreferenceManager.teamDetails = Team.Details()
    }

    /**
     * Clears the session, resets the preferences, then disconnects the BLE device and ignores any
     * exception from that call. It finishes only this activity; other screens in the back stack
     * stay.
     */
    fun logout() {
        clearUserSession()
        PreferenceManager.reset()
        try {
            com.jalmerel.icomwellblesdk.BleManager.getInstance(BaseApplication.currentActivity).disconnect()

        } catch (ex: Exception) {

        }
        PreferenceManager.bleDevice = WMBleDevice()

        finish()
    }

    /**
     * Example: with signInRequired true and an empty token, the sign-in screen opens with
     * from=check and this screen finishes. Otherwise the join-team check runs; it reads user.id
     * and need_team with !!, so a stored user is required.
     */
    fun checkUserState() {
        user = PreferenceManager.user
        if (signInRequired && !isUserLoggedIn()) {
            val intent = Intent(this, UserSignInActivity::class.java)
            intent.putExtra("from", "check")
            // CLEAR_TOP together with finish keeps this screen from remaining behind the sign-in
            // screen.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
            return

        }

        // Example: need_team true, login_times 0 and joinTeamCheck true open JoinTeamActivity;
        // this screen is not finished, so back returns to it.
        if (pageTag != "JoinTeamActivity") {
            if (!user?.id!!.isBlank()) {
                if (user?.need_team!! && user?.login_times == 0 && joinTeamCheck) {
                    val intent = Intent(this, JoinTeamActivity::class.java)
                    startActivity(intent)
                    return
                }
            }

        }
    }

    /**
     * Logged in means only that a token is stored; clearUserSession empties it.
     */
    private fun isUserLoggedIn(): Boolean {
        return PreferenceManager.userToken.isNotEmpty()
    }

    /**
     * Asks the server for the profile. A reply with code 1 and data is saved as the stored user
     * and chat id and then passed to onUser. A network failure is only logged, and onUser is never
     * called on failure or on a 401.
     */
    fun fetchProfile(onUser: (User) -> Unit) {

        api.userService.profile().enqueue(object : Callback<Resp<User>> {
            override fun onFailure(call: Call<Resp<User>>?, t: Throwable?) {
                logMessage(t.toString(), "user")
            }

            override fun onResponse(call: Call<Resp<User>>?, response: Response<Resp<User>>?) {
                if (response != null && response.isSuccessful && response.body() != null && response.body()!!.code == 1) {
                    if (response.body()!!.data != null) {
                        val user = response.body()?.data!!
                        logMessage(user.toString(), "user")
                        PreferenceManager.user = user
                        PreferenceManager.chatId = user.chat_id
                        onUser(user)
                        return
                    }
                }
                // A 401 is parsed into an error code. Codes 1001 and 1006 (when autoRedirect is
                // set) and code 1000 (when joinTeamCheck is set) each show a toast whose close
                // action acts; any other code does nothing. The codes differ, so at most one
                // branch runs.
                if (response != null && response.code() == 401) {
                    val error = ResponseErrorParser.parseError(response)
                    if ((error.code == 1001 || error.code == 1006) && autoRedirect) {

                        this@BaseActivity.showToast(error.message, {
                            clearUserSession()
                            val intent = Intent(this@BaseActivity, MainIndexActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            intent.putExtra("check_user", true)
                            startActivity(intent)
                        })
                    }
                    if (error.code == 1000 && joinTeamCheck) {
                        this@BaseActivity.showToast(error.message, {
                            val userA = PreferenceManager.user
                            // Marks the stored user as needing a team, so the main screen, opened
                            // with check_user, can route them on.
                            userA.need_team = true
                            PreferenceManager.user = userA


                            val intent = Intent(this@BaseActivity, MainIndexActivity::class.java)
                            intent.putExtra("check_user", true)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            startActivity(intent)
                        })
                    }
                    return
                }
            }
        })
    }

    /**
     * Skipped while the activity is finishing. The cancelable flag is applied only when a hidden
     * dialog is shown, and hiding an already hidden dialog does nothing.
     */
    fun showProgress(show: Boolean, cancelable: Boolean = true) {
        if (this.isFinishing) {
            return
        }
        // an already showing dialog stays up when show is requested
        if (show && !progressDialog.isShowing) {
            progressDialog.setDismissable(cancelable)
            progressDialog.show()
        } else if (!show) {
            if (progressDialog.isShowing) {
                progressDialog.dismiss()
            }
        }
    }

    /**
     * Maps a reply to feedback by its tips code: 2 asks the user to sign in again, 1006 shows a
     * dialog that returns to the main screen, 10901 shows the result dialog, the listed codes show
     * fixed toasts, and any other code shows the reply's msg or a generic error. A null reply
     * shows the network error when offline and the generic error otherwise.
     */
    fun handleApiError(resp:Resp<*>?){
        if (resp != null) {
            when (resp.tips) {
                2 -> {
                    showReloginDialog()
                }

                1006-> {
                    showRespErrorDialog(resp)
                }
                10901 ->{
                    showResultDialog(resp)
                }
                119997 -> showToast("验证码次数超过限制")
                109995 -> showToast("验证码错误")
                109996 -> showToast("请求过于频繁")
                129997 -> showToast("积分不足")
                129998 -> showToast("商品已下架")
                129999 -> showToast("库存不足")
                else -> {
                    if (resp!!.msg.length > 0) {
                        showMessageToast(resp!!.msg)
                    } else {
                        showMessageToast(getString(R.string.txt_api_error))
                    }
                }
            }

        } else {
            when {
                !NetworkUtils.isNetworkAvailable(this@BaseActivity) ->
                    showMessageToast(getString(R.string.txt_network_error))
                else -> {
                    showMessageToast(getString(R.string.txt_api_error))
                }
            }

        }
    }
    /**
     * The button closes the dialog, returns to the main screen with CLEAR_TOP and finishes this
     * screen.
     */
    private fun showRespErrorDialog(resp: Resp<*>){
        if (statusBuilder == null) {
            statusBuilder = MessageDialog.Builder(this)
        }
        if (statusDialog == null) {
            statusDialog = statusBuilder!!.setMessage(resp.msg)
                    .setSingleButton("好的",  View.OnClickListener {
                        statusDialog?.dismiss()
                        val intent = Intent(this, MainIndexActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                        finish()
                    }
                    )
                    .buildSingleButtonDialog()

        }
        if (!statusDialog!!.isShowing) {
            statusDialog!!.show()
        }

    }

    /**
     * Hides the loading dialog and marks the user as needing a team before showing the dialog. Its
     * button opens the main screen, broadcasts index_action with index_postion 1, and finishes
     * this screen; the dialog cannot be dismissed any other way.
     */
    fun showResultDialog(response: Resp<*>) {
        showProgress(false)
        markTeamNeeded()
        if (resultDialog == null) {
            resultDialog = CommonAlertDialog(this).setContentText(response.msg)
                    .setPositiveButton("好的") {
                        val intent = Intent(this, MainIndexActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                        val it = Intent()
                        it.action = "index_action"
                        it.putExtra("index_postion", 1)
                        this.sendBroadcast(it)
                        finish()

                    }.setDismissible(false)

        }
        if (!resultDialog!!.isShowing) {
            resultDialog!!.show()
        }
    }

    /**
     * Does the same job as handleApiError but shows each message in the result dialog with a close
     * icon for 2000 ms. Here 10901 builds a new dialog on each call that leads to JoinTeamActivity
     * with can_back_to_main set, and a null reply shows nothing.
     */
    fun showTipsToast(resp: Resp<*>?) {
        if (resp != null) {
            when (resp.tips) {
                2 -> {
                    showReloginDialog()
                }
                10901 ->{
                    markTeamNeeded()
                    CommonAlertDialog(this)
                            .setContentText(resp.msg)
                            .setPositiveButton("好的") {
                                val intent = Intent(this, JoinTeamActivity::class.java)
                                intent.putExtra("can_back_to_main",true)
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                startActivity(intent)
                                this@BaseActivity.showProgress(false)
                                this@BaseActivity.finish()
                            }
                            .setDismissible(false)
                            .show()
                }
                119997 -> mSubmitToast.showResult("验证码次数超过限制", 2000, R.drawable.close_icon, {})
                109993 -> mSubmitToast.showResult("该第三方账号已经绑定过", 2000, R.drawable.close_icon, {})
                109994 -> mSubmitToast.showResult("用户已经绑定过该渠道账号", 2000, R.drawable.close_icon, {})
                109995 -> mSubmitToast.showResult("验证码错误", 2000, R.drawable.close_icon, {})
                109996 -> mSubmitToast.showResult("请求过于频繁", 2000, R.drawable.close_icon, {})
                109997 -> mSubmitToast.showResult("获取微信用户信息失败", 2000, R.drawable.close_icon, {})
                109998 -> mSubmitToast.showResult("该微信已经绑定其他用户", 2000, R.drawable.close_icon, {})
                109999 -> mSubmitToast.showResult("用户已绑定微信", 2000, R.drawable.close_icon, {})
                129997 -> mSubmitToast.showResult("积分不足", 2000, R.drawable.close_icon, {})
                129998 -> mSubmitToast.showResult("商品已下架", 2000, R.drawable.close_icon, {})
                129999 -> mSubmitToast.showResult("库存不足", 2000, R.drawable.close_icon, {})
                else -> {
                    if (resp!!.msg.length > 0) {
                        mSubmitToast.showResult(resp.msg, 2000, R.drawable.close_icon, {})
                    } else {
                        mSubmitToast.showResult(R.string.txt_api_error, 2000, R.drawable.close_icon, {})
                    }
                }
            }

        }

    }

    /**
     * Also marks the user as needing a team and hides the loading dialog; the undismissable button
     * opens sign-in with CLEAR_TOP and finishes this screen.
     */
    fun showReloginDialog() {
        markTeamNeeded()
        showProgress(false)
        if (reloginDialog == null) {
            reloginDialog = CommonAlertDialog(this)
                    .setContentText("请重新登录")
                    .setPositiveButton("好的") {
                        val intent = Intent(this, UserSignInActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                        finish()
                    }
                    .setDismissible(false)
        }
        if (!reloginDialog!!.isShowing) {
            reloginDialog!!.show()
        }
    }

    /**
     * Declared as a member extension, so it can be called only inside BaseActivity or a subclass.
     * A non-empty msg shows the status layout, and handleApiError runs in every case, so the user
     * sees both the layout and a toast or dialog.
     */
    fun BaseActivity.showStatus(resp: Resp<*>?,click:() -> Unit) {
        if (resp != null && resp.msg.length > 0) {
            showStatusLayout(resp.msg,click)
        }
        handleApiError(resp)
    }


    /**
     * Does nothing unless the layout holds R.id.layout_status. Each call shows the status layout
     * and its failure row and replaces the row's click handler with click.
     */
    fun showStatusLayout(message:String = "",click: () -> Unit={}) {
        if (this.findViewById<View>(R.id.layout_status) != null) {
            (this.findViewById<View>(R.id.layout_status) as ProgressLayout).visibility = View.VISIBLE

            (this.findViewById<View>(R.id.layout_status_loading_fail) as LinearLayout).visibility = View.VISIBLE
            (this.findViewById<View>(R.id.layout_status_loading_fail) as LinearLayout).setOnClickListener {
                click()
            }
        }
    }

    fun hideStatusLayout() {
        if (this.findViewById<View>(R.id.layout_status) != null) {
            (this.findViewById<View>(R.id.layout_status) as ProgressLayout).visibility = View.GONE
        }
    }

    /**
     * Skipped while finishing; close is handed to ToastDialog to run when the toast closes.
     */
    fun showToast(s: String?, close: () -> Unit = {}) {
        if (!this.isFinishing) {
            toast.showToast(s, close)
        }
    }

    /**
     * Request code that onRequestPermissionsResult matches to recognise this class's own request.
     */
    private val permissionRequestCode = 2233
    private val permissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Returns true only when all four permissions are already granted. Otherwise it requests just
     * the missing ones and returns false, and the answer arrives in onRequestPermissionsResult.
     * Example: location granted but storage not, so the two storage permissions are requested and
     * the call returns false.
     */
    fun requestPermissions(): Boolean {

        val failed = ArrayList<String>()
        val shouldShowRationale = ArrayList<String>()
        permissions.forEach {
            if (ActivityCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED) {
                failed.add(it)
            }
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, it)) {
                shouldShowRationale.add(it)
            }
        }

        val requested = failed.size > 0

        when {
            requested -> {
                ActivityCompat.requestPermissions(this, failed.toTypedArray(), permissionRequestCode)
            }
            else -> {
                return true
            }
        }
        return false
    }

    open fun onPermissionsGranted() {

    }

    /**
     * For its own request code it logs each permission's result, then calls onPermissionsGranted
     * if all were granted and shows the permission dialog if not; other codes go to the default
     * handling.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            permissions.forEachIndexed { i, s ->
                logMessage("$s > ${(grantResults[i] == PackageManager.PERMISSION_GRANTED)}")
            }
            when (allPermissionsGranted(grantResults)) {
                true -> {
                    onPermissionsGranted()
                }
                false -> {
                    showPermissionDialog()
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun allPermissionsGranted(grantResults: IntArray): Boolean {
        val not = PackageManager.PERMISSION_DENIED
        // An empty grantResults, which happens when the request is interrupted, counts as not
        // granted.
        return grantResults.isNotEmpty() && !grantResults.contains(not)
    }

    /**
     * The dialog cannot be cancelled: quit finishes this screen, and settings opens this app's
     * details page.
     */
    fun showPermissionDialog() {
        AlertDialog.Builder(this).run {
            setTitle(R.string.permission_help)
            setMessage(R.string.permission_messages)
            setNegativeButton(R.string.permission_quit) { dialogInterface, i ->
                finish()
            }
            setPositiveButton(R.string.permission_settings) { dialogInterface, i ->
                openAppSettings(dialogInterface)
            }
            setCancelable(false)
            show()
        }
    }

    private fun openAppSettings(dialogInterface: DialogInterface) {
        val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package: scheme points the settings screen at this app's own entry.
        val uri = Uri.parse("package:" + getPackageName())
        intent.setData(uri)
        startActivity(intent)
        dialogInterface.dismiss()
    }

    companion object {
        val sinaCallbackUrl = "http://sns.whalecloud.com/sina2/callback"
        val authScope = "all"
        /**
         * Kept as a Double, so callers that expect a Long must convert it.
         */
        val delayMillis = 500.0
        val defaultTextSize: Float = 16f
        // map zoom of the run screens, and the radius (m) of a team's run area
        val zoomLevel = 17f
        val circleRadius = 233.0
    }

    /**
     * Compares the account-role response header with user.role as a string and fetches the profile
     * again only when they differ. Example: a header of "2" against role 1 gives "1" != "2", so
     * the profile is fetched. It needs user to be set by checkUserState; no header means no fetch.
     */
    fun checkAccountRole(response: Response<*>, onUser: (User) -> Unit) {
        if (response.headers().names().contains("Weima-Account-Role")) {
            val role = response.headers().get("Weima-Account-Role")!!
            if (role != user!!.role.toString()) {
                fetchProfile {
                    onUser(it)
                }
            }
        }
    }


    private fun markTeamNeeded() {
        val user = PreferenceManager.user
        // Placeholder team info, with empty strings, "-1.0" coordinates and -1, replaces any
        // stored team.
        user.team_info = User.TeamInfo("", "","-1.0","-1.0", "", "", "",-1)
        // With need_team set, a later checkUserState can send the user to the join-team screen.
        user.need_team = true
        PreferenceManager.user = user
    }

    /**
     * Inflates the pull-to-refresh header in its idle state, with the down arrow shown and the
     * spinner hidden, and stores its views in the pull fields for the aliases below. The
     * updated-at label shows the current time as MM-dd HH:mm.
     */
    fun createHeaderView(): View {
        val layoutHead = LayoutInflater.from(this).inflate(R.layout.layout_head, null)
        pullProgress = layoutHead.findViewById<View>(R.id.pb_view) as ProgressBar
        pullText = layoutHead.findViewById<View>(R.id.text_view) as TextView
        pullText!!.text = "下拉刷新"
        pullArrow = layoutHead.findViewById<View>(R.id.image_view) as ImageView
        pullArrow!!.visibility = View.VISIBLE
        pullArrow!!.setImageResource(R.drawable.down_arrow)
        pullProgress!!.visibility = View.GONE
        updatedAtText = layoutHead.findViewById<View>(R.id.pull_to_refresh_updated_at) as TextView
        updatedAtText!!.text = "最近更新:" + formatDate("MM-dd HH:mm")
        return layoutHead
    }

    fun formatDate(format: String): String {
        // Formats the current time with the device's default locale.
        return SimpleDateFormat(format).format(Date())
    }

    /**
     * Returns true only when the top running task belongs to another package, and false when no
     * task is returned.
     */
    fun isAppInBackground(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val taskList = am.getRunningTasks(1)
        if (taskList.isNotEmpty()) {
            val topActivity = taskList[0].topActivity
            if (topActivity.packageName != context.packageName) {
                println(topActivity.packageName)
                return true
            }
        }
        return false
    }

    /**
     * Pins fontScale to 1.0 and sets scaledDensity to equal density, so sp sizes ignore the system
     * font setting. Example: density 3.0 gives scaledDensity 3.0, so 16sp draws at 48px.
     */
    private fun applyFontScale() {
        val configuration = resources.configuration
        configuration.fontScale = 1.0f // 0.85 小, 1 标准大小, 1.15 大，1.3 超大 ,可以自己调整
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        metrics.scaledDensity = configuration.fontScale * metrics.density
        baseContext.resources.updateConfiguration(configuration, metrics)
    }
    /**
     * Reuses one Toast and one TextView for the life of the screen, so a new message replaces the
     * text of the previous one. The toast appears 50dp above the centre of the screen.
     */
    fun showMessageToast(string: String) {
        if (messageToast == null) {
            messageToast = Toast(this.baseContext)
        }
        if (messageText == null) {
            messageText = TextView(this.baseContext)
        }
        messageText!!.setTextColor(this.resources.getColor(R.color.bg_main_v2))
        messageText!!.text = string
        messageText!!.textSize = 14f
        messageText!!.setPadding(UiUtils.dpToPx(20f).toInt(), UiUtils.dpToPx(8f).toInt()
                , UiUtils.dpToPx(20f).toInt(), UiUtils.dpToPx(10f).toInt())

        messageText!!.setBackgroundResource(R.drawable.bg_dialog_result_v2)
        messageToast!!.duration = Toast.LENGTH_SHORT
        messageToast!!.view = messageText
        messageToast!!.setGravity(Gravity.CENTER, 0, -UiUtils.dpToPx(50f).toInt())
        messageToast!!.show()
    }

    fun showAlertDialog(alertText: String, confirmText: String, cancelText: String, conFirmListener: View.OnClickListener, cancelListener: View.OnClickListener) {
        // A new builder and dialog are made on each call and replace alertDialog; the caller's
        // listeners must close the dialog themselves.
        alertBuilder = MessageDialog.Builder(this)
        alertDialog = alertBuilder!!.setMessage(alertText)
                .setPositiveButton(confirmText, conFirmListener)
                .setNegativeButton(cancelText, cancelListener)
                .buildTwoButtonDialog()
        alertDialog!!.show()
    }

    /**
     * Same as showAlertDialog except for the two extra builder settings, setShowFlags and
     * setTextStyle.
     */
    fun showConfirmDialog(alertText: String, confirmText: String, cancelText: String, conFirmListener: View.OnClickListener, cancelListener: View.OnClickListener) {
        alertBuilder = MessageDialog.Builder(this)
        alertDialog = alertBuilder!!.setMessage(alertText)
                .setPositiveButton(confirmText, conFirmListener)
                .setNegativeButton(cancelText, cancelListener)
                .setShowFlags(false, false)
                .setTextStyle(17, 18)
                .buildTwoButtonDialog()
        alertDialog!!.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the toast and dismisses the dialogs, so none outlives this window.
        reloginDialog?.dismiss()
        resultDialog?.dismiss()
        statusDialog?.dismiss()
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
        if (messageToast != null) {
            messageToast!!.cancel()
            messageToast = null
        }
        if (alertDialog != null) {
            alertDialog!!.dismiss()
            alertDialog = null
        }
        // Dropping the builder as well leaves no dialog object held after destroy.
        alertBuilder = null
    }

    // Other names the screens use for the helpers above.
    open fun showLoading(show: Boolean) = showProgress(show)
    open fun setLoading(show: Boolean) = showProgress(show)
    fun setLoadingState(show: Boolean) = showProgress(show)
    fun showMessage(message: String?, close: () -> Unit = {}) = showToast(message, close)
    fun showError(message: String?, close: () -> Unit = {}) = showToast(message, close)
    /**
     * Declared open, so a subclass can change how a reply error is handled. Overloads are chosen
     * by argument type.
     */
    open fun showError(resp: Resp<*>?) = handleApiError(resp)
    /**
     * A response with no body reaches handleApiError as null and shows the network or generic
     * error.
     */
    fun showError(response: Response<out Resp<*>>?) = handleApiError(response?.body())
    fun showResponseError(response: Response<out Resp<*>>?) = handleApiError(response?.body())
    fun showRespError(resp: Resp<*>?) = handleApiError(resp)
    fun handleRespError(resp: Resp<*>?) = handleApiError(resp)
    fun handleError(resp: Resp<*>?) = handleApiError(resp)
    fun handleErrorResponse(resp: Resp<*>?) = handleApiError(resp)
    fun onErrorResponse(resp: Resp<*>?) = handleApiError(resp)
    fun showResult(text: String, millis: Long, icon: Int, close: () -> Unit) = mSubmitToast.showResult(text, millis, icon, close)
    fun getSubmitToast() = mSubmitToast
    fun currentUser() = PreferenceManager.user
    fun refreshUser(onUser: (User) -> Unit) = fetchProfile(onUser)
    // Other names of api; apiClient() and the like call it through ServiceGenerator.invoke.
    val apiClient = api
    val apiService = api
    val apiProvider = api
    val apiManager = api
    fun setToolbarTitle(title: String) = setTitleText(title)
    fun hideStatus() = hideStatusLayout()
    fun hideError() = hideStatusLayout()
    fun hideErrorView() = hideStatusLayout()
    fun hideEmptyView() = hideStatusLayout()
    fun showEmptyView(message: String, click: () -> Unit) = showStatusLayout(message, click)
    fun showRetryDialog(message: String, click: () -> Unit) = showStatusLayout(message, click)
    fun headerView() = createHeaderView()
    fun createRefreshHeader() = createHeaderView()
    fun progressBar() = pullProgress
    fun refreshHeaderProgress() = pullProgress
    fun headerArrow() = pullArrow
    fun refreshArrow() = pullArrow
    fun refreshHeaderArrow() = pullArrow
    fun headerText() = pullText
    fun refreshText() = pullText
    fun refreshHeaderText() = pullText
    @JvmName("apiOf") fun getApi() = api
    @JvmName("alertDialogOf") fun getAlertDialog() = alertDialog
    @JvmName("pullArrowOf") fun getPullArrow() = pullArrow
    @JvmName("pullProgressOf") fun getPullProgress() = pullProgress
    @JvmName("pullTextOf") fun getPullText() = pullText
    @JvmName("userTo") fun setUser(value: User?) { user = value }
    @JvmName("pageTagTo") fun setPageTag(value: String) { pageTag = value }
    @JvmName("joinTeamCheckTo") fun setJoinTeamCheck(value: Boolean) { joinTeamCheck = value }
    @JvmName("autoRedirectTo") fun setAutoRedirect(value: Boolean) { autoRedirect = value }
    @JvmName("signInRequiredTo") fun setSignInRequired(value: Boolean) { signInRequired = value }
    // Shows a screen's guide, the string resource named by its key, on the first visit only.
    fun showGuide(key: String) { if (PreferenceManager.firstVisit(key)) showMessageToast(getString(resources.getIdentifier(key, "string", packageName))) }
    // A reply whose tips say the session lapsed (2) asks to sign in again; any other runs onValid.
    fun handleResponse(response: Response<out Resp<*>>?, onValid: () -> Unit) { if (response?.body()?.tips == 2) handleApiError(response.body()) else onValid() }
    /**
     * Another name for handleResponse, with the same tips-2 check.
     */
    fun checkResponseUser(response: Response<out Resp<*>>?, onValid: () -> Unit) = handleResponse(response, onValid)
    // Shows the reply's msg (or the generic API error) and runs retry when the toast closes, as showError does.
    fun showResponseError(context: Context, resp: Resp<*>?, retry: () -> Unit) = showToast(resp?.msg?.takeIf { it.isNotEmpty() } ?: context.getString(R.string.txt_api_error), retry)
    /**
     * Another name for the three-argument showResponseError above.
     */
    fun showRespError(context: Context, resp: Resp<*>?, retry: () -> Unit) = showResponseError(context, resp, retry)
}
