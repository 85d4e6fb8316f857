/*
 * Logs the outcome of a position sync under the tag "SyncPosition" and changes no state. Only an
 * HTTP 200 reply whose body code is 1 logs success; every other reply logs a failure, and a
 * network error logs a server error.
 */
package com.alrevo.run.presenter

import com.google.gson.JsonObject
import com.alrevo.run.model.Resp
import com.alrevo.run.util.CommonUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SyncPositionCallback : Callback<Resp<JsonObject>> {
    override fun onFailure(call: Call<Resp<JsonObject>>, t: Throwable) {
        CommonUtils.logMessage("sync server error", "SyncPosition")
    }

    override fun onResponse(call: Call<Resp<JsonObject>>,
                            response: Response<Resp<JsonObject>>) {
        // Any other successful code, or a body code other than 1, falls through to the failure
        // log.
        if (response.isSuccessful && response.code() == 200) {
            val body = response.body()!!
            if (1 == body.code) {
                CommonUtils.logMessage("sync ok", "SyncPosition")
                return
            }
        }
        CommonUtils.logMessage("sync failure", "SyncPosition")
    }
}
