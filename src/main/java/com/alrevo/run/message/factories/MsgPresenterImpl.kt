/*
 * Sends the chat screen's network requests through ServiceGenerator and routes each reply to the
 * view. Construction registers the presenter with its view, after which loadMessages, addAttention
 * and sendMsg each enqueue one asynchronous call. A reply counts as success only when the HTTP
 * status succeeded, the body's code is 1 and its data is present; anything else passes the body,
 * possibly null, to a failure callback. MsgPresenter declares no methods, so callers need this
 * class itself.
 */
package com.alrevo.run.message.factories

import com.google.gson.JsonObject
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.message.contract.MsgContract
import com.alrevo.run.message.model.MsgBean
import com.alrevo.run.message.model.SendMsgBody
import com.alrevo.run.message.model.SendMsgResult
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MsgPresenterImpl(view: MsgContract.MsgView) : MsgContract.MsgPresenter {

    private var view: MsgContract.MsgView = view

    private val api = ServiceGenerator

    init {
        // Registers this presenter with its view
        this.view.setPresenter(this)
    }

    /**
     * userId, type and msgId go to the service after three fixed arguments.
     */
    fun loadMessages(userId: Int, type: Int, msgId: Int) {
        api.chatService.loadMsg(1, 15, 1, userId, type, msgId)
                .enqueue(object : Callback<Resp<MsgBean>> {
                    override fun onFailure(call: Call<Resp<MsgBean>>?, t: Throwable?) {
                        // A transport error has no body, so the view receives null.
                        view.showRequestFailed(null)
                    }

                    override fun onResponse(call: Call<Resp<MsgBean>>?, response: Response<Resp<MsgBean>>?) {
                        when {
                            response != null && response.isSuccessful && (response.body()?.code == 1) && response.body()?.data != null -> {
                                // type is forwarded so the view knows which request this page
                                // answers.
                                view.showMessages(response.body()!!, type)
                            }
                            else -> {
                                // Reached for a non-2xx status, a code other than 1 or missing
                                // data; a body with code 0 is passed on as it is.
                                view.showRequestFailed(response?.body())
                            }
                        }
                    }

                })
    }

    fun addAttention(userId: Int) {
        api.attentionService.addAttention(userId)
                .enqueue(object : Callback<Resp<JsonObject>> {
                    override fun onFailure(call: Call<Resp<JsonObject>>?, t: Throwable?) {
                        view?.showRequestFailed(null)
                    }

                    override fun onResponse(call: Call<Resp<JsonObject>>?, response: Response<Resp<JsonObject>>?) {
                        when {
                            response != null && response.isSuccessful && (response.body()?.code == 1) && response.body()?.data != null -> {
                                // data is only checked for presence; the view receives the body's
                                // msg.
                                view?.showAddAttentionSuccess(response.body()!!.msg)
                            }
                            else -> view?.showRequestFailed(response?.body())
                        }
                    }

                })
    }

    /**
     * time is carried unchanged into both outcomes so the view can match the reply to the message
     * it sent.
     */
    fun sendMsg(sendMsgBody: SendMsgBody, time: String) {
        api.chatService.sendMsg(sendMsgBody).enqueue(object : Callback<Resp<SendMsgResult>> {
            override fun onFailure(call: Call<Resp<SendMsgResult>>?, t: Throwable?) {
                view?.showSendFailed(null, time)
            }

            override fun onResponse(call: Call<Resp<SendMsgResult>>?, response: Response<Resp<SendMsgResult>>?) {
                when {
                    response != null && response.isSuccessful && (response.body()?.code == 1) && response.body()?.data != null -> {
                        // A null time_str becomes an empty string, so showSendSuccess never gets
                        // null as its first argument.
                        when (response.body()!!.data!!.time_str) {
                            null -> view?.showSendSuccess("", time)
                            else -> view?.showSendSuccess(response.body()!!.data!!.time_str!!, time)
                        }
                    }
                    else -> view?.showSendFailed(response?.body(), time)
                }
            }

        })
    }
}
