/*
 * Retrofit callback for a call returning Resp<String> whose success and failure handlers both do
 * nothing with the response or error.
 */
package com.alrevo.run.social.photo

import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class PreReleaseCallback : retrofit2.Callback<Resp<String>> {
    override fun onFailure(call: Call<Resp<String>>, t: Throwable) {

    }

    override fun onResponse(call: Call<Resp<String>>, response: Response<Resp<String>>) {

    }

}
