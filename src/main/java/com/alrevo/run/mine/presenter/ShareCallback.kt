/*
 * Receives the reply to InvitePresenter.postShare. Both methods have empty bodies, so neither the
 * response nor a failure reaches any view.
 */
package com.alrevo.run.mine.presenter

import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShareCallback internal constructor() : Callback<Resp<String>> {

    override fun onResponse(call: Call<Resp<String>>, response: Response<Resp<String>>?) {

    }

    override fun onFailure(call: Call<Resp<String>>, t: Throwable) {

    }
}
