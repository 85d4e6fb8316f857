/*
 * Hosts the wallet fragment and links a WeChat account to the signed-in user. requestWechatAuth
 * sends an authorization request through the SDK. An authorization code handed in through
 * setAuthCode is picked up in a later onResume, which blanks the codes kept by the other sign-in
 * screens and calls exchangeWechatToken. That call trades the code for an access token and openid,
 * then bindWechat posts both to the user API and, on success, reloads the fragment's first page.
 */
package com.alrevo.run.mine.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.alrevo.run.BuildConfig
import com.alrevo.run.R
import com.alrevo.run.api.WXTokenService
import com.alrevo.run.api.WeChatServiceGenerator
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.activity.component.PersonalWalletActivityComponentImpl
import com.alrevo.run.mine.activity.factory.WalletModule
import com.alrevo.run.mine.fragment.FragmentUtils
import com.alrevo.run.mine.presenter.WalletPresenter
import com.alrevo.run.mine.view.dynamicdetail.PersonalWalletFragment
import com.alrevo.run.model.Resp
import com.alrevo.run.model.User
import com.alrevo.run.user.BindWXActivity
import com.alrevo.run.user.LoginRegisterActivity
import com.alrevo.run.user.PersonalEditorActivity
import com.alrevo.run.user.UserSignInActivity
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.StatusBarUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PersonalWalletActivity : BaseActivity() {

    private var walletFragment: PersonalWalletFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_wallet)
        setupToolbar()
        StatusBarUtil.setLightStatusBarMode(this)

        // After the activity is recreated, the fragment manager already holds the restored
        // fragment, so it is reused instead of a second one being added to the same container.
        val f = supportFragmentManager.findFragmentById(R.id.fragment_container)
        walletFragment = if (f != null) {
            f as PersonalWalletFragment?
        } else null

        if (walletFragment == null) {
            walletFragment = PersonalWalletFragment()
            FragmentUtils.addFragment(supportFragmentManager, walletFragment!!,
                    R.id.fragment_container)
        }
        // The module is built around the fragment, so this must run after the lookup or add above;
        // walletFragment is non-null here on both paths.
        PersonalWalletActivityComponentImpl.builder().module(WalletModule(walletFragment!!))
                .build().inject(this)
    }

    override fun onResume() {
        super.onResume()
        // authCode sits in the companion object, so it outlives a single instance; a blank value
        // means no authorization is pending and nothing happens.
        if (authCode.isNotBlank()){
            // The same code is blanked in every other screen that keeps one, before this screen
            // exchanges it.
            PersonalEditorActivity.weixinCode = ""
            BindWXActivity.setWxCode("")
            LoginRegisterActivity.setWechatAuthCode("")
            AccountSetActivity.setAuthCode("")
            UserSignInActivity.setAuthCode("")
            exchangeWechatToken()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        CommonUtils.logMessage("onNewIntent","PersonalWalletActivity")
    }

    /**
     * Assigned only in requestWechatAuth; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var wxapi: IWXAPI

    fun requestWechatAuth() {
        wxapi = WXAPIFactory.createWXAPI(this, BuildConfig.wechat_id)
        wxapi.registerApp(BuildConfig.wechat_id)
        if (!wxapi.isWXAppInstalled) {
            Toast.makeText(this, "你还没有安装微信！", Toast.LENGTH_SHORT).show()
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // The state value travels with the request and comes back with the reply, so the reply can
        // be matched to this request.
        req.state = "wechat_reqeust_login"
        wxapi.sendReq(req)
    }



    companion object {

        /**
         * Written through setAuthCode and read by onResume and exchangeWechatToken; it is reset to
         * blank once a token response succeeds.
         */
        private var authCode:String = ""
        fun setAuthCode(code:String){
            authCode = code
        }
    }
    lateinit var presenter: WalletPresenter


    /**
     * 微信换取 token
     */
    private fun exchangeWechatToken() {
        val call = WeChatServiceGenerator.createService(WXTokenService::class.java).getAccessToken(
                BuildConfig.wechat_id, "YOUR_WECHAT_APP_SECRET", authCode)
        showProgress(true)
        call.enqueue(object : Callback<Resp.Token> {
            override fun onResponse(call: Call<Resp.Token>?, response: Response<Resp.Token>?) {
                if (response != null && response.isSuccessful) {
                    // The code is cleared only after a successful HTTP response. On a network
                    // failure or a non-2xx reply it stays set, so the next onResume runs the
                    // exchange again.
                    authCode = ""
                    val token = response.body()
                    // A blank errcode means the body carries a token. Otherwise the spinner is
                    // hidden and no message is shown.
                    if (token!!.errcode.isNullOrBlank()) {
                        bindWechat(token.access_token, token.openid)
                    } else {
                        showProgress(false)
                    }
                } else {
                    showProgress(false)
                }

            }

            override fun onFailure(call: Call<Resp.Token>?, t: Throwable?) {
                showProgress(false)
                showMessageToast(getString(R.string.txt_api_error))
            }

        })
    }

    private fun bindWechat(accessToken:String,openId:String){
        showProgress(true)
        api.userApi().bind(accessToken,openId,"weixin").enqueue(object:Callback<Resp<User>>{
            override fun onResponse(call: Call<Resp<User>>?, response: Response<Resp<User>>?) {
                // Success needs a 2xx reply whose body has code 1 and non-null data. Anything else
                // goes to handleApiError with the body, which may be null.
                if (response != null && response.isSuccessful && response.body()!!.code == 1 && response.body()?.data != null){
                    showProgress(false)
                    walletFragment?.loadFirstPage()
                    showToast("绑定微信成功")
                }else{
                    showProgress(false)
                    handleApiError(response?.body())
                }
            }

            override fun onFailure(call: Call<Resp<User>>?, t: Throwable?) {
                showProgress(false)
                showToast(getString(R.string.txt_api_error))
            }

        })
    }
}
