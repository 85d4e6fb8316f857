/*
 * Lets a user confirm a phone number, request a login code and sign in with that phone, the code
 * and the tid passed in the starting intent. A successful code request starts a 60-second resend
 * countdown, run by a Handler that reposts a message to itself each second; onDestroy removes any
 * pending ticks. A successful sign-in stores the token, user and chat id in UserSession and
 * registers a push alias with AliasCallback. It then opens MainIndexActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes. Both buttons apply the same phone checks before any
 * network call.
 */
package com.alrevo.run.user

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.TextView
import com.umeng.message.PushAgent
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.UserSession
import com.alrevo.run.model.Resp
import com.alrevo.run.model.User
import kotlinx.android.synthetic.main.activity_user_migrate_mobile.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MigrateUserMobileActivity : BaseActivity() {
    private val tag = javaClass.simpleName
    /**
     * Seconds left before a new code may be requested. It stays at -1 until a code request
     * succeeds and sets it to 60.
     */
    private var countdown = -1
    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * creates the activity, and every tick runs there.
     */
    private var countdownHandler : CountdownHandler =
            CountdownHandler()
    private var source = ""
    /**
     * Filled from the intent in onCreate and sent unchanged with the sign-in request.
     */
    private var tid = ""

    // Ticks once a second until the resend countdown reaches zero.
    private inner class CountdownHandler: Handler() {
        /**
         * Each tick shows the current value and then decrements. Starting at 60, the button reads
         * 60, 59, … 1 over about a minute. At 0 it is re-enabled, and no further message is
         * posted.
         */
        override fun handleMessage(msg: Message) {

            if (msg.what == 1) {
                if (countdown == 0) {
                    btn_migrate_code?.isEnabled = true
                    btn_migrate_code?.text = getString(R.string.txt_re_get_login_code)
                } else {
                    btn_migrate_code?.isEnabled = false
                    btn_migrate_code?.text = getString(R.string.txt_re_get_login_code_wait, countdown)

                    val message : Message = Message()
                    message.what = 1
                    countdown--
                    sendMessageDelayed(message, 1000)
                }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(false)
        setStatusBarTranslucent(false)
        setSwipeBackEnabled(false)
        setContentView(R.layout.activity_user_migrate_mobile)

        setupToolbar()

        // The phone field is prefilled from the intent but stays editable, so the number the user
        // sends may differ from the one passed in.
        txt_migrate_phone.setText(intent.getStringExtra("phone"), TextView.BufferType.EDITABLE)
        tid = intent.getStringExtra("tid")

        btn_migrate_code.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var error = false
                var focusView: View? = null
                var phone = txt_migrate_phone.text.toString()

                if (phone.isEmpty()) {
                    showToast(getString(R.string.error_phone_required))
                    focusView = txt_migrate_phone
                    error = true
                } else {
                    if (!isValidPhone(phone)) {
                        showToast(getString(R.string.error_invalid_phone))
                        focusView = txt_migrate_phone
                        error = true
                    }
                }

                if (error) {
                    // Both branches that set error also set focusView, so it is never null here.
                    focusView!!.requestFocus()
                } else {
                    sendLoginCode(phone)
                }
            }
        })

        btn_migrate_done.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                validateAndSignIn()
            }
        })
    }

    /**
     * The button is disabled before the request so repeated taps cannot send duplicate requests.
     * Only the failure paths re-enable it; on success the countdown keeps it disabled.
     */
    private fun sendLoginCode(phone: String) {
        showLoading(true)
        btn_migrate_code?.isEnabled = false
        var call: Call<Resp<Resp.LoginCode>> = apiClient().userApi().validCode(phone, 1)

        call.enqueue(object : Callback<Resp<Resp.LoginCode>> {
            override fun onFailure(call: Call<Resp<Resp.LoginCode>>?, t: Throwable?) {
                showLoading(false)
                btn_migrate_code?.isEnabled = true
                showToast(getString(R.string.txt_api_error))
            }

            override fun onResponse(call: Call<Resp<Resp.LoginCode>>?, response: Response<Resp<Resp.LoginCode>>?) {
                if (response!!.isSuccessful) {
                    showLoading(false)
                    countdown = 60
                    // The first tick is delivered right away, so the wait text appears without a
                    // one-second delay.
                    countdownHandler.sendEmptyMessage(1)
                    showToast(response.body()!!.message)
                } else {
                    showLoading(false)
                    btn_migrate_code?.isEnabled = true
                    showToast(response.body()?.message)
                }
            }

        })
    }

    /**
     * The code is checked only if the phone passed, so the user sees at most one toast and focus
     * lands on the first bad field. For example, phone "12345" with an empty code shows only the
     * invalid-phone message.
     */
    private fun validateAndSignIn() {
        var error = false
        var focusView: View? = null

        var phone = txt_migrate_phone.text.toString()
        var code = txt_migrate_code.text.toString()

        if (phone.isEmpty()) {
            showToast(getString(R.string.error_phone_required))
            focusView = txt_migrate_phone
            error = true
        } else {
            if (!isValidPhone(phone)) {
                showToast(getString(R.string.error_invalid_phone))
                focusView = txt_migrate_phone
                error = true
            }
        }

        if (!error && code.isEmpty()) {
            showToast(getString(R.string.error_code_required))
            focusView = txt_migrate_code
            error = true
        } else {
            if (!error) {
                if (!isValidCode(code)) {
                    showToast(getString(R.string.error_invalid_code))
                    focusView = txt_migrate_code
                    error = true
                }
            }
        }

        if (error) {
            focusView!!.requestFocus()
        } else {
            signIn(phone, code)
        }
    }

    private fun signIn(phone: String, code: String) {
        var call: Call<Resp<User>> = apiClient().userApi().signIn(phone, code, tid)
        showLoading(true)
        call.enqueue(object : Callback<Resp<User>> {
            override fun onFailure(call: Call<Resp<User>>?, t: Throwable?) {
                showLoading(false)
                showToast(getString(R.string.txt_api_error))
            }

            override fun onResponse(call: Call<Resp<User>>?, response: Response<Resp<User>>?) {
                if (response!!.isSuccessful) {
                    // A 2xx reply with no user data is treated as a refusal: loading is hidden,
                    // the server's message is shown, and onResponse returns before any session
                    // data is written.
                    var user: User = response.body()?.data ?: run {
                        showLoading(false)
                        showToast(response.body()?.message)
                        return
                    }
                    // The session is saved before starting MainIndexActivity so the next screen
                    // can read the new login.
                    UserSession.Keys.saveToken(user.token)
                    UserSession.Keys.saveUser(user)
                    UserSession.Keys.saveChatId(user.chat_id)

                    // The alias is the user id under the type "weima". As an exclusive alias, it
                    // replaces any earlier alias of that type on this device.
                    PushAgent.getInstance(this@MigrateUserMobileActivity).addExclusiveAlias(user.id, "weima", AliasCallback)

                    var intent: Intent = Intent(this@MigrateUserMobileActivity, MainIndexActivity::class.java)
                    // If MainIndexActivity is already on the back stack, the activities above it
                    // are cleared; finish() then removes this screen too.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    showLoading(false)
                    finish()
                } else {
                    showLoading(false)
                    showResponseError(response)
                }
            }

        })
    }

    private fun isValidPhone(phone: String): Boolean {
        // Only the length and first character are checked. For example, "13800000000" passes,
        // while "2380000000" and "1380000000" fail.
        return phone.startsWith("1") && phone.length == 11
    }

    private fun isValidCode(code: String): Boolean {
        // At least six characters, with no upper limit.
        return code.length >= 6
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // Pending ticks are dropped so the handler does not update the button after the activity
        // is destroyed.
        countdownHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // When source is "check", back opens MainIndexActivity with the "clear" extra instead of
        // the default back behaviour.
        if (source.isNotEmpty()) {
            if (source == "check") {
                var intent : Intent = Intent(this, MainIndexActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("clear", true)
                startActivity(intent)
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }
}
