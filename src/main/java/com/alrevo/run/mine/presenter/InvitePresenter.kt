/*
 * Presenter for the invite screen that sends asynchronous Retrofit requests through
 * ServiceGenerator and turns each reply into a call on the InviteContract.View2 it was built with.
 * Each load method enqueues one call. A fully valid reply goes to a show method; anything else
 * goes to the matching error method, with null meaning no usable body. postShare instead signs its
 * request with an MD5 digest of the content type, the user token and a timestamp, then hands the
 * reply to ShareCallback. The presenter registers itself with the view on construction and keeps
 * no other state.
 */
package com.alrevo.run.mine.presenter

import com.sina.weibo.sdk.utils.MD5
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.InviteContract
import com.alrevo.run.mine.model.http.MineInviteEntity
import com.alrevo.run.mine.model.http.UserShareEntity
import com.alrevo.run.model.Resp
import com.alrevo.run.util.PreferenceManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InvitePresenter(private var view: InviteContract.View2) : InviteContract.Presenter {

    /**
     * ServiceGenerator is referenced as an object, so every presenter here shares the same service
     * factory.
     */
    private val apiProvider: ServiceGenerator = ServiceGenerator

    init {
        // The view receives this presenter during construction, so it holds the reference before
        // any request is made.
        this.view.setPresenter(this)
    }

    /**
     * 请求好友邀请页面的数据
     */
    override fun loadInvitePage(page: Int, pageSize: Int) {
        // page and pageSize pass straight to getInviteInfo with no bounds check here.
        apiProvider.getUserService().getInviteInfo(page, pageSize).enqueue(object : Callback<Resp<MineInviteEntity>> {
            override fun onResponse(call: Call<Resp<MineInviteEntity>>?, response: Response<Resp<MineInviteEntity>>?) {
                // All five conditions must hold for success. For example, an HTTP 200 reply with
                // code 0 goes to showInviteError carrying its body.
                if (response != null && response.isSuccessful && response.body() != null && response.body()!!.code == 1 && response.body()!!.data != null) {
                    view?.showInviteInfo(response.body()!!)
                } else {
                    view?.showInviteError(response?.body())
                }
            }

            override fun onFailure(call: Call<Resp<MineInviteEntity>>?, t: Throwable?) {
                // A network failure has no body, so null is passed.
                view?.showInviteError(null)
            }
        })
    }

    /**
     * 分享好友时向服务器发出请求
     */
    fun postShare(content_type: String) {

        // 获取当前时间
        val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
        // 获取时间
        val timestamp = dateFormat.format(Date())
        // md5加密
        val sign = MD5.hexdigest(content_type + PreferenceManager.getUserToken() + timestamp)

        // The final argument, 3, is sent unchanged with every share.
        val service = apiProvider.getMomentService()
        // The same timestamp string is both signed and sent, so the timestamp passed here must not be
        // formatted separately from the one in sign.
        val call = service.PostOutsideShare(content_type, timestamp, sign, 3)
        // The reply goes to ShareCallback, not the view, so postShare reports nothing back.
        call.enqueue(ShareCallback())
    }

    /**
     * 获取邀请分享信息
     */
    override fun loadShareInfo() {
        apiProvider.getUserService().getShareInfo().enqueue(object : Callback<Resp<UserShareEntity>> {
            override fun onResponse(call: Call<Resp<UserShareEntity>>?, response: Response<Resp<UserShareEntity>>?) {
                // Same success test as loadInvitePage. Here a rejected reply's body goes to
                // showShareError.
                if (response != null && response.isSuccessful && response.body() != null && response.body()!!.code == 1 && response.body()!!.data != null) {
                    view?.showInviteShare(response.body()!!)
                } else {
                    view?.showShareError(response?.body())
                }
            }

            override fun onFailure(call: Call<Resp<UserShareEntity>>?, t: Throwable?) {
                // Null here marks a network failure with no body.
                view?.showShareError(null)
            }
        })
    }

    /**
     * 分享
     */

    override fun loadQrCode() {
        // Requests the QR code URL with the fixed platform string "android". Its failures share
        // showShareError with loadShareInfo.
        apiProvider.getTeamService().getSqcodeUrl("android").enqueue(object : Callback<Resp<Resp.SqCodeUrl>> {
            override fun onFailure(call: Call<Resp<Resp.SqCodeUrl>>?, t: Throwable?) {
                view?.showShareError(null)
            }

            override fun onResponse(call: Call<Resp<Resp.SqCodeUrl>>?, response: Response<Resp<Resp.SqCodeUrl>>?) {
                // An HTTP failure passes null, but code != 1 or null data passes the body; both go
                // to showShareError.
                if (response != null && response.isSuccessful) {
                    // body() is read with safe calls, so a successful reply with no body fails
                    // this test and reaches showShareError as null.
                    if (response.body()?.code == 1 && response.body()?.data != null) {
                        view?.showInviteQrCode(response.body()!!)
                        return
                    }
                    view?.showShareError(response.body())
                } else {
                    view?.showShareError(null)
                }
            }
        })
    }
}
