/*
 * Fetches any file as a raw, undecoded ResponseBody from an @Url-supplied address.
 */
package com.alrevo.run.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * 文件下载
 */
interface DownloadService {
    @GET
    fun downloadMedia(@Url url: String): Call<ResponseBody>
}
