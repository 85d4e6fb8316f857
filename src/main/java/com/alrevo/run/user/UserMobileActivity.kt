/*
 * Runs a sign-in screen with two routes: phone number plus SMS code, and WeChat authorization. On
 * the phone route, typing an 11-character number enables the code button, and sendCode requests a
 * code and starts a one-second countdown on the main-thread handler. validateAndSignIn then checks
 * both fields before signInWithPhone stores the session and opens the main screen. On the WeChat
 * route, startWechatLogin sends an auth request, and any code held in the companion token is
 * exchanged on resume by fetchWechatAccessToken and passed on to signInWithWechat. A WeChat
 * account without a nickname keeps the screen open and saves its user id in extraParam, which the
 * next phone sign-in sends along.
 */
package com.alrevo.run.user

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.message.PushAgent
import com.alrevo.run.BuildConfig
import com.alrevo.run.R
import com.alrevo.run.api.WeChatServiceGenerator
import com.alrevo.run.api.WXTokenService
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.Logger
import com.alrevo.run.util.UserSession
import com.alrevo.run.model.Resp
import com.alrevo.run.model.User
import kotlinx.android.synthetic.main.activity_user_sign_in.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserMobileActivity : BaseActivity() {


    /**
     * Assigned and registered with the build's WeChat app id in onCreate, so startWechatLogin must
     * not run before onCreate.
     */
    lateinit var iwxapi: IWXAPI

    private val TAG = this.javaClass.simpleName

    /**
     * Holds the "from" intent extra; onBackPressed compares it with "check".
     */
    private var fromSource: String? = ""

    /**
     * Stays empty until signInWithWechat returns a user with a blank nickname, then holds that
     * user's id as the third argument of the phone sign-in request.
     */
    private var extraParam = ""

    private var loginForm: View? = null


    /**
     * Seconds left before the code button is enabled again; -1 means no countdown has started yet.
     */
    private var codeCountdown: Int = -1

    /**
     * Created during field initialization on the main thread, so messages run on the UI thread.
     * Each message with what == 1 updates the button and reposts itself one second later until the
     * count reaches zero.
     */
    private val countdownHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Starting from 60, the ticks show 60 down to 1 over about 59 seconds, and the
                // tick at 0 re-enables the button about 60 seconds after the first one.
                1 -> if (codeCountdown == 0) {
                    btn_login_code?.isEnabled = true
                    btn_login_code?.text = getString(R.string.txt_re_get_login_code)
                } else {
                    btn_login_code?.isEnabled = false
                    btn_login_code?.text = getString(R.string.txt_re_get_login_code_wait, codeCountdown)

                    // The message is posted before the counter is decremented, so the text just
                    // shown is the value before the decrement.
                    val msgObj = Message()
                    msgObj.what = 1
                    codeCountdown--
                    sendMessageDelayed(msgObj, 1000)
                }
            }
        }
    }


    companion object {
        /**
         * Static, so it outlives any single activity instance; every accessor and alias below
         * reads or writes this one field.
         */
        private var token: String? = null

        fun setToken(value: String?) {
            token = value
        }

        fun getToken(): String? {
            return token
        }

        // The WeChat code under the names of the newer sign-in screens (UserSignInActivity, LoginRegisterActivity).
        @JvmName("authCodeTo") fun setAuthCode(value: String?) = setToken(value)
        @JvmName("wechatAuthCodeTo") fun setWechatAuthCode(value: String?) = setToken(value)
        /**
         * Both properties are further views of the same token field, so setting either one
         * replaces what getToken returns.
         */
        var authCode get() = token; set(value) { token = value }
        var wechatAuthCode get() = token; set(value) { token = value }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setNavVisible(false)
        setTitleVisible(false)
        setSwipeEnabled(false)
        signInRequired = false
        setContentView(R.layout.activity_user_sign_in)


        this.fromSource = intent.getStringExtra("from")
        loginForm = findViewById<View>(R.id.login_form) as ScrollView


        // registerApp is called with the same id that created the API object.
        iwxapi = WXAPIFactory.createWXAPI(this, BuildConfig.wechat_id)
        iwxapi.registerApp(BuildConfig.wechat_id)


        // Both the layout's login action and IME_NULL (sent for a hardware Enter key) trigger
        // validation; returning true consumes the event, and any other action is left to the
        // default handling.
        findViewById<EditText>(R.id.text_code).setOnEditorActionListener { _, id, _ ->
            if (id == R.id.login || id == EditorInfo.IME_NULL) {
                validateAndSignIn()
                return@setOnEditorActionListener true
            }
            false
        }


        findViewById<EditText>(R.id.text_phone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Enables the code button only at exactly 11 characters; the prefix is not checked
            // here, so the click handler checks the number again.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    btn_login_code.isEnabled = s.length == 11
                } else {
                    btn_login_code.isEnabled = false
                }
            }

        })

        // The same phone checks as validateAndSignIn; the request is sent only when no field was
        // marked for focus.
        btn_login_code.setOnClickListener {
            val phone = findViewById<EditText>(R.id.text_phone).text.toString()

            var focusView: View? = null

            if (phone.isEmpty()) {
                showToast(getString(R.string.error_phone_required))
                focusView = text_phone
            } else if (!isValidPhone(phone)) {
                showToast(getString(R.string.error_invalid_phone))
                focusView = text_phone
            }

            if (focusView != null) {
                focusView.requestFocus()
            } else {
                sendCode(phone)
            }
        }


        findViewById<Button>(R.id.sign_in_button).setOnClickListener {
            validateAndSignIn()
        }


        val wechatBtn = findViewById<LinearLayout>(R.id.wechat_login_btn)
        wechatBtn.setOnClickListener {
            startWechatLogin()
        }


    }

    /**
     * The button is disabled before the request, so repeat taps cannot queue more calls; it comes
     * back on a network failure or a non-successful status, and after the countdown on success.
     */
    fun sendCode(id: String) {
        showLoading(true)
        btn_login_code?.isEnabled = false
        api().userService().validCode(id, 1).enqueue(object : Callback<Resp<Resp.LoginCode>> {
            override fun onFailure(call: Call<Resp<Resp.LoginCode>>?, t: Throwable?) {

                showLoading(false)
                btn_login_code?.isEnabled = true
                showToast(getString(R.string.txt_api_error))
            }

            override fun onResponse(call: Call<Resp<Resp.LoginCode>>?, response: Response<Resp<Resp.LoginCode>>?) {


                if (response!!.isSuccessful) {
                    showLoading(false)
                    // Arms the countdown; the first tick runs right away and disables the button
                    // with the wait text.
                    codeCountdown = 60
                    countdownHandler.sendEmptyMessage(1)


                    showToast(response.body()!!.message)
                } else {
                    showLoading(false)
                    btn_login_code?.isEnabled = true
                    val errorBody = response.body()
                    showToast(errorBody?.message)
                }
            }

        })
    }

    /**
     * Any non-blank code in the shared token triggers the exchange each time the screen resumes.
     */
    override fun onResume() {
        super.onResume()
        if (token != null && !token.isNullOrBlank()) {
            fetchWechatAccessToken()
        }
    }


    /**
     * Turns the stored WeChat code into an access token and openid, then passes them on to
     * signInWithWechat.
     */
    fun fetchWechatAccessToken() {

        val client = WeChatServiceGenerator.createService(WXTokenService::class.java)
        val queryUrl = client.getAccessToken(BuildConfig.wechat_id, "YOUR_WECHAT_APP_SECRET", token!!)
        // The token is cleared before the call is enqueued, so a later onResume cannot start a
        // second exchange with the same code, even if this request fails.
        setToken(null)
        showLoading(true)
        queryUrl.enqueue(object : Callback<Resp.Token> {
            override fun onFailure(call: Call<Resp.Token>?, t: Throwable?) {
                showLoading(false)
                Logger.logError(t, TAG)
                showToast(getString(R.string.txt_api_error))
            }

            override fun onResponse(call: Call<Resp.Token>?, response: Response<Resp.Token>?) {
                // Only the HTTP status is checked here; the body is then dereferenced with !!.
                if (response != null && response.isSuccessful) {
                    val tokenResp: Resp.Token = response.body()!!
                    signInWithWechat(tokenResp.access_token, tokenResp.openid)
                } else {
                    showLoading(false)
                    showError(response?.message())
                }
            }

        })

    }

    /**
     * Success requires both a successful HTTP status and a body code of 1; anything else hides the
     * loading state and shows the error.
     */
    fun signInWithWechat(access_token: String, open_id: String) {
        api().generalService().signByThird(access_token, open_id)!!.enqueue(object : Callback<Resp<User>> {
            override fun onFailure(call: Call<Resp<User>>?, t: Throwable?) {
                showLoading(false)
                Logger.logError(t, TAG)
                showToast(getString(R.string.txt_api_error))
            }

            override fun onResponse(call: Call<Resp<User>>?, response: Response<Resp<User>>?) {
                if (response != null && response.isSuccessful && response.body()?.code == 1) {
                    val user = response.body()!!.data!!
                    // A blank nickname chooses the binding path. The screen stays open, the WeChat
                    // button and divider are hidden, and the sign-in button becomes the step that
                    // finishes sign-in by phone.
                    if (user.nick_name.isNullOrBlank()) {
                        showLoading(false)
                        extraParam = user.id

                        setToken(null)

                        findViewById<TextView>(R.id.txt_sign_wx_ok).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.wechat_login_btn).visibility = View.GONE
                        findViewById<View>(R.id.view_split).visibility = View.GONE
                        findViewById<Button>(R.id.sign_in_button).text = "完成"
                        showToast(response.body()!!.message)
                    } else {
                        // Saves the token, the user and the chat id to the session in that order,
                        // then opens the main screen with CLEAR_TOP and finishes this activity.
                        setToken(null)

                        val user = response.body()!!.data!!
                        UserSession.Keys.setToken(user.token)
                        UserSession.Keys.saveUser(user)
                        UserSession.Keys.setChatId(user.chat_id)
                        val intent = Intent(this@UserMobileActivity, com.alrevo.run.MainIndexActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                        showLoading(false)
                        finish()
                    }
                } else {
                    showLoading(false)
                    showError(response)
                }
            }

        })
    }

    /**
     * Sends the auth request only. Nothing here handles the reply; this class receives a code only
     * through the companion token when the screen resumes.
     */
    fun startWechatLogin() {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_reqeust_login"
        iwxapi.sendReq(req)

    }


    /**
     * The phone is checked first, and the code is checked only when the phone passed. The first
     * failing field gets focus and one toast, so at most one message shows per attempt.
     */
    private fun validateAndSignIn() {
        val phone = findViewById<EditText>(R.id.text_phone).text.toString()
        val code = findViewById<EditText>(R.id.text_code).text.toString()
        var focusView: View? = null
        if (phone.isEmpty()) {
            showToast(getString(R.string.error_phone_required))
            focusView = text_phone
        } else if (!isValidPhone(phone)) {
            showToast(getString(R.string.error_invalid_phone))
            focusView = text_phone
        }

        if (focusView == null && code.isEmpty()) {
            showToast(getString(R.string.error_code_required))
            focusView = text_code
        } else if (focusView == null && !isValidCode(code)) {
            showToast(getString(R.string.error_invalid_code))
            focusView = text_code
        }

        if (focusView != null) {
            focusView.requestFocus()
        } else {
            signInWithPhone(phone, code)
        }
    }


    /**
     * Sends extraParam with the phone and code, so after the WeChat binding path this request
     * carries that user's id, and otherwise it carries an empty string.
     */
    private fun signInWithPhone(phone: String, code: String) {
        val w = api().userService().signIn(phone, code, extraParam)
        showLoading(true)
        w.enqueue(object : Callback<Resp<User>> {
            override fun onFailure(call: Call<Resp<User>>?, t: Throwable?) {
                showLoading(false)
                showToast(getString(R.string.txt_api_error))
            }

            override fun onResponse(call: Call<Resp<User>>?, response: Response<Resp<User>>?) {
                if (response!!.isSuccessful && response.body()?.code == 1) {
                    val user = response.body()!!.data!!
                    UserSession.Keys.setToken(user.token)
                    UserSession.Keys.saveUser(user)
                    UserSession.Keys.setChatId(user.chat_id)


                    // Registers the user's id as an alias of type "weima" with the push service;
                    // PushAliasCallback only logs the result.
                    PushAgent.getInstance(this@UserMobileActivity).addExclusiveAlias(user.id, "weima", PushAliasCallback)
                    // Bound users open the main screen with a team extra: role above 0 sets
                    // create_new_team, and 0 or less sets join_new_team. Other users open it with
                    // no extras.
                    if(user.obind){
                        val intent = Intent(this@UserMobileActivity, com.alrevo.run.MainIndexActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        if (user.role > 0) {
                            intent.putExtra("create_new_team", true)
                        } else {
                            intent.putExtra("join_new_team", true)
                        }
                        startActivity(intent)
                        showLoading(false)
                        finish()

                    } else {
                        startActivity(Intent(this@UserMobileActivity, com.alrevo.run.MainIndexActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        showLoading(false)
                        finish()
                    }


                } else {
                    showLoading(false)
                    showError(response)
                }
            }

        })
    }


    /**
     * Drops pending countdown ticks so none runs against the views after the activity is gone.
     */
    override fun onDestroy() {
        countdownHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Requires a leading "1" and exactly 11 characters: "12345678901" passes, while "22345678901"
     * and "1234567890" fail. Digits are not checked.
     */
    private fun isValidPhone(phone: String): Boolean {
        return phone.startsWith("1") && phone.length == 11
    }

    /**
     * Only the length is checked: "123456" and "abcdefg" pass, and "12345" fails.
     */
    private fun isValidCode(code: String): Boolean {
        return code.length >= 6
    }

    /**
     * When the screen was opened with from = "check", back opens the main screen with CLEAR_TOP
     * and clear = true instead of the default back behaviour; this activity is not finished here.
     */
    override fun onBackPressed() {
        if (!fromSource.isNullOrEmpty() && fromSource == "check") {
            val intent = Intent(this, com.alrevo.run.MainIndexActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("clear", true)
            startActivity(intent)
        } else {
            super.onBackPressed()
        }
    }


}
