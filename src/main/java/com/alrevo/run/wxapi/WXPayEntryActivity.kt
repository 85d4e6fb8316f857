/*
 * Receives WeChat pay results. onCreate registers the API and passes it the launching intent;
 * onNewIntent does the same for later intents. onResp stores the outcome in the companion's
 * payResult, then finishes the activity.
 */
package com.alrevo.run.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    companion object PayState {

        private val TAG = "WXPayEntryActivity"

        /**
         * Keeps its initial value until a pay response arrives; this class never resets it.
         */
        var payResult: Int = 10086

        // WebShareFragment reads it as WXPayEntryActivity.state.payResult
        val state get() = this
    }

    /**
     * API
     */
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate: ")
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        api!!.registerApp("YOUR_WECHAT_APP_ID")
        api!!.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the new intent. The api created in onCreate is reused
        // here.
        setIntent(intent)
        api!!.handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp?) {

        Log.d(TAG, "onPayFinish, errCode = ${resp?.errCode}" + "respType=" + resp?.type)
        // Other response types leave payResult unchanged. errCode 0 gives 1 and any other code
        // gives 0.
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            when {
                resp.errCode == 0 -> payResult = 1
                else -> payResult = 0
            }
        }
        finish()
    }

    override fun onReq(req: BaseReq?) {


    }
}
