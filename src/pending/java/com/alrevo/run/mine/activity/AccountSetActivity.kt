package com.alrevo.run.mine.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.alrevo.run.BuildConfig
import com.alrevo.run.R
import com.alrevo.run.api.WXTokenService
import com.alrevo.run.api.WeChatServiceGenerator
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.model.User
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_account_set.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 账号设置: the bound phone (changed in ChangePhoneActivity) and binding WeChat to the account.
 * WXEntryActivity hands the WeChat code back through setAuthCode; onResume exchanges it.
 */
class AccountSetActivity : BaseActivity() {

    companion object {
        var authCode: String = ""
            @JvmName("putAuthCode") set

        fun setAuthCode(code: String) {
            authCode = code
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_set)
        setupToolbar()
        StatusBarUtil.setTranslucentWithPadding(null, this, toolbar)
        StatusBarUtil.setLightStatusBarMode(this)
        layout_phone_set.setOnClickListener { startActivity(Intent(this, ChangePhoneActivity::class.java)) }
        layout_wechat_set.setOnClickListener {
            val wxapi = WXAPIFactory.createWXAPI(this, BuildConfig.wechat_id)
            wxapi.registerApp(BuildConfig.wechat_id)
            if (!wxapi.isWXAppInstalled) {
                Toast.makeText(this, "你还没有安装微信！", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_reqeust_login"
            wxapi.sendReq(req)
        }
    }

    override fun onResume() {
        super.onResume()
        txt_phone.text = PreferenceManager.getUser().phone
        if (authCode.isBlank()) return
        val code = authCode
        authCode = ""
        showProgress(true)
        WeChatServiceGenerator.createService(WXTokenService::class.java)
                .getAccessToken(BuildConfig.wechat_id, "YOUR_WECHAT_APP_SECRET", code)
                .enqueue(object : Callback<Resp.Token> {
                    override fun onResponse(call: Call<Resp.Token>?, response: Response<Resp.Token>?) {
                        val token = response?.body()
                        if (token == null || !token.errcode.isNullOrBlank()) return showProgress(false)
                        api.getUserService().bind(token.access_token, token.openid, "weixin").enqueue(object : Callback<Resp<User>> {
                            override fun onResponse(call: Call<Resp<User>>?, response: Response<Resp<User>>?) {
                                showProgress(false)
                                if (response?.body()?.code == 1) showToast("绑定微信成功") else handleApiError(response?.body())
                            }

                            override fun onFailure(call: Call<Resp<User>>?, t: Throwable?) {
                                showProgress(false)
                                showToast(getString(R.string.txt_api_error))
                            }
                        })
                    }

                    override fun onFailure(call: Call<Resp.Token>?, t: Throwable?) {
                        showProgress(false)
                        showToast(getString(R.string.txt_api_error))
                    }
                })
    }
}
