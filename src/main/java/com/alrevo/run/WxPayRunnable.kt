/*
 * Builds a WeChat Pay PayReq from an order's fields and sends it through the IWXAPI held in a
 * shared mutable reference.
 */
package com.alrevo.run

import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.alrevo.run.model.RespWxOrder
import com.alrevo.run.util.CommonUtils.logMessage
import kotlin.jvm.internal.Ref

internal class WxPayRunnable(private val order: RespWxOrder?, private val ref : Ref.ObjectRef<IWXAPI?>) : Runnable {
    override fun run() {
        val wxPayReq = PayReq()
        wxPayReq.appId = "YOUR_WX_APP_ID"
        // A null order leaves every order-derived field of the request null.
        wxPayReq.partnerId = order?.partnerid
        wxPayReq.prepayId = order?.prepayid
        wxPayReq.packageValue = order?.packages
        wxPayReq.nonceStr = order?.nonceStr
        wxPayReq.timeStamp = order?.timeStamp
        wxPayReq.sign = order?.paySign
        logMessage("发送调起微信的请求", "Pay")
        // ref.element must be assigned before run executes, or the !! throws NullPointerException.
        ref.element!!.sendReq(wxPayReq)
    }
}
