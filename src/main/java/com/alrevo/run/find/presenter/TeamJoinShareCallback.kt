/*
 * Receives the share-report reply and discards it: neither a failure nor a response has any
 * effect.
 */
package com.alrevo.run.find.presenter

import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamJoinShareCallback : Callback<Resp<String>> {
    override fun onFailure(call: Call<Resp<String>>, t: Throwable) {

    }

    override fun onResponse(call: Call<Resp<String>>, response: Response<Resp<String>>) {

    }

}
