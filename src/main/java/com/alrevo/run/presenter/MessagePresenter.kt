/*
 * Asks the server whether there are new messages and stores the returned notification data through
 * PreferenceManager. The view then shows the unread dot according to the is_red flag. The
 * presenter attaches itself to the view when it is built. checkMessages can run any number of
 * times, and each successful reply overwrites the stored value.
 */
package com.alrevo.run.presenter

import android.content.Intent
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.callback.LoadingContract
import com.alrevo.run.model.MessageNotifyBean
import com.alrevo.run.model.Resp
import com.alrevo.run.util.PreferenceManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MessagePresenter(mView: LoadingContract.Presenter, mApi: ServiceGenerator) : LoadingContract.View2 {
    private val view: LoadingContract.Presenter
    private val api: ServiceGenerator

    init {
        view = mView
        api = mApi
        view.attachView(this)
    }

    override fun accept(intent: Intent) {

    }

    override fun checkMessages() {
        api.authorizedService.getMessageNewsNew().enqueue(object : Callback<Resp<MessageNotifyBean>> {
            override fun onResponse(call: Call<Resp<MessageNotifyBean>>?, response: Response<Resp<MessageNotifyBean>>?) {
                // Non-success replies and failed calls change nothing, so the dot and the stored
                // data keep their previous state.
                if (response!!.isSuccessful && response.code() == 200 && response.body()!!.code == 1) {
                    val bean = response.body()!!.data!!
                    PreferenceManager.setMessageNotify(bean)
                    view.showMessageDot(bean.is_red)
                }
            }

            override fun onFailure(call: Call<Resp<MessageNotifyBean>>?, t: Throwable?) {

            }
        })
    }
}
