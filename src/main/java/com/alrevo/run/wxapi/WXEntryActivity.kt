/*
 * Receives WeChat SDK callbacks when the app is opened through its entry intent and turns them
 * into app state. onCreate builds and registers an IWXAPI, then hands it the launching intent,
 * which calls back onReq or onResp on this activity. A login response carries a code that is
 * pushed into several screens' static setters. A share response records success in the companion,
 * broadcasts on success and shows a custom toast. Every callback path ends in finish(), and the
 * companion fields outlive each instance so results can still be read afterwards.
 */
package com.alrevo.run.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.alrevo.run.R
import com.alrevo.run.broadcast.BroadcastActions
import com.alrevo.run.mine.activity.AccountSetActivity
import com.alrevo.run.mine.activity.PersonalWalletActivity
import com.alrevo.run.user.BindWXActivity
import com.alrevo.run.user.LoginRegisterActivity
import com.alrevo.run.user.PersonalEditorActivity
import com.alrevo.run.user.UserSignInActivity
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.UiUtils

/**
 * Describe:<WeChat Share and login>
 *
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    /**
     * API
     */
    private var api: IWXAPI? = null

    /**
     * Built only when a share succeeds, as the broadcast carrying the success extra.
     */
    private var shareIntent: Intent? = null
    /**
     * The toast and its view are created on the first showToast call and reused by later calls on
     * the same instance.
     */
    private var toast: Toast? = null
    private var toastView: TextView? = null

    /**
     * Shared share state; state returns the companion itself so callers can chain through it.
     */
    companion object EntryState {

        private val TAG = "WXEntryActivity"

        /**
         * share 标志位
         */
        var shareSuccess: Boolean = false
        //默认为会话分享
        var scene = SendMessageToWX.Req.WXSceneSession

        // WebShareFragment's names: WXEntryActivity.state.isShareSuccess / .scene
        val state get() = this
        /**
         * An alias over shareSuccess. The setter is renamed because its default JVM name,
         * setShareSuccess, would clash with the setter that shareSuccess already generates.
         */
        var isShareSuccess
            get() = shareSuccess
            @JvmName("shareSuccessTo") set(value) { shareSuccess = value }
        /**
         * Renamed for the same reason: a plain setScene would clash with the JVM setter generated
         * for scene.
         */
        @JvmName("sceneTo") fun setScene(value: Int) { scene = value }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate: ")
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        api!!.registerApp("YOUR_WECHAT_APP_ID")
        // The SDK parses the intent and dispatches to onReq or onResp on this handler.
        api!!.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq) {
        // Only a SendMessageToWX.Req updates scene; other requests leave the previous value, which
        // starts as session sharing.
        if (baseReq is SendMessageToWX.Req) scene = baseReq.scene
        Log.d(TAG, "onReq: " + scene + " ")
        Log.i(this.javaClass.simpleName, "openid = " + baseReq.openId)
        finish()
    }

    override fun onResp(baseResp: BaseResp) {
        Log.d(TAG, "onResp:" + baseResp + " ")
        //COMMAND_SendAuth //发送的是登录请求
        if (baseResp.type == ConstantsAPI.COMMAND_SENDAUTH) {
            // A COMMAND_SENDAUTH response is treated as SendAuth.Resp.
            val code = (baseResp as SendAuth.Resp).code
            Log.i(this.javaClass.simpleName, "code received")
            // A null or blank code is not passed on, and the activity still finishes.
            if (!code.isNullOrBlank()) {
                // The same code goes to every screen that can start a WeChat login, so whichever
                // screen is waiting can pick it up.
                UserSignInActivity.setAuthCode(code)
                AccountSetActivity.setAuthCode(code)
                LoginRegisterActivity.setWechatAuthCode(code)
                BindWXActivity.setWxCode(code)
                PersonalEditorActivity.weixinCode = code
                PersonalWalletActivity.setAuthCode(code)
            }
            finish()

        } else if (baseResp.type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // 分享
            shareSuccess = baseResp.errCode == BaseResp.ErrCode.ERR_OK
            CommonUtils.logMessage("分享动作 $scene", TAG)
            // Only ERR_OK counts as success; any other errCode sets shareSuccess to false and
            // skips the broadcast.
            val string = if (shareSuccess) {
                shareIntent = Intent(BroadcastActions.postAction)
                shareIntent!!.putExtra(BroadcastActions.shareSuccess, "weixin")
                sendBroadcast(shareIntent)
                "分享成功"
            } else "分享失败"
            showToast(string)
            finish()
        } else {
            Log.i(this.javaClass.name, baseResp.type.toString())
            finish()
        }
    }

    /**
     * Show Toast
     */
    fun showToast(string: String) {

        // Each call resets the text, colour, size, padding, background, duration and gravity on
        // the reused view.
        if (toast == null) toast = Toast(baseContext)
        if (toastView == null) {

            toastView = TextView(baseContext)
        }
        toastView?.setTextColor(resources.getColor(R.color.bg_main_v2))
        toastView?.text = string
        toastView?.textSize = 14f
        toastView?.setPadding(UiUtils.dpToPx(20f), UiUtils.dpToPx(8f), UiUtils
                .dpToPx(20f), UiUtils.dpToPx(10f))

        toastView?.setBackgroundResource(R.drawable.bg_dialog_result_v2)
        toast?.duration = Toast.LENGTH_SHORT
        toast?.view = toastView
        // Centred, then shifted up by 50dp through the negative y offset.
        toast?.setGravity(Gravity.CENTER, 0, -UiUtils.dpToPx(50f))
        toast?.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any toast still showing when this activity is destroyed without finishing.
        if (!isFinishing) toast?.cancel()
        toast = null
    }
}
