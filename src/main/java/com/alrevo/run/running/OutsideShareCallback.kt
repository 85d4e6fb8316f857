/*
 * Acts as the Retrofit callback for the outside-share report request and takes no action on either
 * a response or a failure.
 */
package com.alrevo.run.running

import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OutsideShareCallback : Callback<Resp<String>> {
    override fun onResponse(call: Call<Resp<String>>?, response: Response<Resp<String>>?) {

    }

    override fun onFailure(call: Call<Resp<String>>?, t: Throwable?) {

    }

}
