/*
 * Declares one Retrofit GET that asks the server for an upload signature for a given save key.
 */
package com.alrevo.run.api

import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface UploadImagesService {

    @GET("/api/v1/upload_image/server_sign")
    fun sign(
            @Query("save_key") key: String
    ): Call<Resp<Resp.UploadAuth>>
}
