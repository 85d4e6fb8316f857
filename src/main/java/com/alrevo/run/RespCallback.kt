package com.alrevo.run

import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A Retrofit callback for Resp<String> calls whose success and failure handlers both have empty
 * bodies, so the call's outcome goes unused.
 */
class RespCallback internal constructor() : Callback<Resp<String>> {
    override fun onFailure(call: Call<Resp<String>>, t: Throwable) {}
    override fun onResponse(call: Call<Resp<String>>, response: Response<Resp<String>>) {}
}
