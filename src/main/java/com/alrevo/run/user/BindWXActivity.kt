/*
 * Lets a user link a WeChat account or skip that step. Tapping the bind button asks the installed
 * WeChat app for an authorization code. The code is handed back to this class through the static
 * setWxCode. When the activity resumes with a pending code, it swaps the code for an access token
 * and openid, then sends both to the app's bind endpoint. The "go2Invite" extra decides the next
 * screen after both skip and a successful bind.
 */
package com.alrevo.run.user

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.R
import com.alrevo.run.api.WXTokenService
import com.alrevo.run.api.WeChatServiceGenerator
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.activity.PersonalWalletActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.model.User
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.StatusBarUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BindWXActivity : BaseActivity() {

    private lateinit var wxApi: IWXAPI
    /**
     * Read from the "go2Invite" extra. On skip it leads to CompleteUserInfoActivity, on a
     * successful bind to UserInviteCodeActivity, and otherwise to MainIndexActivity.
     */
    private var goToInvite = false
    private val logTag = "BindWXActivity"

    companion object {
        /**
         * Static, so it outlives any one instance and can be set before this activity resumes; a
         * blank value means no code is waiting to be exchanged.
         */
        private var wxCode = ""
        fun setWxCode(code: String) {
            wxCode = code
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_wx)
        if (intent.hasExtra("go2Invite")) {
            goToInvite = intent.getBooleanExtra("go2Invite", false)
        }
        findViewById<TextView>(R.id.btn_bind_wx).setOnClickListener {
            requestWxAuth()
        }
        findViewById<TextView>(R.id.skip_bind).setOnClickListener {
            if (goToInvite) {
                val intent = Intent(this, CompleteUserInfoActivity::class.java)
                startActivity(intent)
                showLoading(false)
                finish()
            } else {
                val intent = Intent(this, MainIndexActivity::class.java)
                // If MainIndexActivity is already in the task, the activities above it are closed
                // instead of being left underneath.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                showLoading(false)
                finish()
            }
            finish()
        }

        StatusBarUtil.setTranslucentWithPadding(findViewById<LinearLayout>(R.id.root_view), this, null)
        StatusBarUtil.setLightStatusBarMode(this)
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs when the user returns from the WeChat app, so the pending code is
        // checked here; a blank code just hides the loader shown by requestWxAuth.
        if (!wxCode.isNullOrBlank()) {
            // Clearing the codes stored by the other screens keeps them from also trying to use
            // this one authorization.
            UserSignInActivity.setAuthCode("")
            PersonalEditorActivity.weixinCode = ""
            LoginRegisterActivity.setAuthCode("")
            PersonalWalletActivity.setAuthCode("")
            PersonalEditorActivity.weixinCode = ""
            fetchAccessToken()
        } else {
            showLoading(false)
        }
    }

    private fun requestWxAuth() {
        // wxApi is lateinit and only initialized here, on each tap.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        //将应用的appId注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID")
        // The check runs before showLoading(true), so no loader is left spinning when WeChat is
        // missing.
        if (!wxApi.isWXAppInstalled) {
            //提醒用户没有按照微信
            Toast.makeText(this, "你还没有安装微信！", Toast.LENGTH_SHORT).show()
            return
        }
        showLoading(true)
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_reqeust_login"
        wxApi.sendReq(req)
    }

    private fun fetchAccessToken() {
        val service = WeChatServiceGenerator.createService(WXTokenService::class.java)
        val call = service.getAccessToken("YOUR_WECHAT_APP_ID",
                "YOUR_WECHAT_APP_SECRET", wxCode)

        showLoading(true)
        call.enqueue(object : Callback<Resp.Token> {
            override fun onResponse(call: Call<Resp.Token>, tokenResponse: Response<Resp.Token>?) {
                if (tokenResponse != null && tokenResponse.isSuccessful) {
                    // The code is cleared once a successful HTTP response arrives, so a later
                    // onResume does not exchange the same code again.
                    setWxCode("")
                    val data = tokenResponse.body()
                    // A blank errcode means WeChat returned a token; any error code only closes
                    // the loader and shows no message.
                    if (data!!.errcode.isNullOrBlank()) {
                        //取到access token
                        bindWxUser(data.access_token, data.openid)
                    } else {
                        showLoading(false)
                    }
                } else {
                    showLoading(false)
                }
            }

            override fun onFailure(call: Call<Resp.Token>, t: Throwable) {
                showLoading(false)
                CommonUtils.logError(t, logTag)
                getSubmitToast()?.showResult(R.string.txt_api_error, 2000, R.drawable.close_icon) {
                }
            }
        })
    }

    private fun bindWxUser(accessToken: String, openId: String) {
        showLoading(true)
        // Links the WeChat identity, given as access token and openid, to the current user under
        // the platform name "weixin".
        api.userService()
                .bind(accessToken, openId, "weixin")
                .enqueue(object : Callback<Resp<User>> {
                    override fun onFailure(call: Call<Resp<User>>, t: Throwable) {
                        showLoading(false)
                        CommonUtils.logError(t, logTag)
                        getSubmitToast()?.showResult(R.string.txt_api_error, 2000, R.drawable.close_icon) {
                        }
                    }

                    override fun onResponse(call: Call<Resp<User>>, response: Response<Resp<User>>?) {
                        if (response != null && response.isSuccessful) {
                            // Success requires code == 1 and non-null data; any other body is
                            // passed to showTipsToast for the server's message.
                            if (response.body()!!.code == 1 && response.body()?.data != null) {
                                if (goToInvite) {
                                    val intent = Intent(this@BindWXActivity, UserInviteCodeActivity::class.java)
                                    startActivity(intent)
                                    showLoading(false)
                                    finish()
                                } else {
                                    val intent = Intent(this@BindWXActivity, MainIndexActivity::class.java)
                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    startActivity(intent)
                                    showLoading(false)
                                    finish()
                                }
                            } else {
                                showLoading(false)
                                showTipsToast(response.body())
                            }
                        } else {
                            // An HTTP error status gets the same generic API error toast as a
                            // network failure.
                            showLoading(false)
                            getSubmitToast()?.showResult(R.string.txt_api_error, 2000, R.drawable.close_icon) {
                            }
                        }
                    }
                })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Backing out of this screen also calls logout after the normal back handling.
        logout()
    }
}
