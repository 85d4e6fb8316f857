/*
 * Builds Retrofit proxies against a second base URL, read from the wechat.api.base.url system
 * property when set; each call builds a new client and Retrofit from shared builders, with no auth
 * headers.
 */
package com.alrevo.run.api

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object WeChatServiceGenerator {

    private val BASE_URL = System.getProperty("wechat.api.base.url", "https://api.weixin.qq.com/")

    private var retrofit: Retrofit? = null

    private val loggingInterceptor = HttpLoggingInterceptor()

    /**
     * Runs after loggingInterceptor is created because Kotlin initializes in declaration order;
     * BODY logs headers and bodies.
     */
    init {
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
    }

    private val clientBuilder = OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)

    private val retrofitBuilder = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())


    /**
     * Not synchronized, unlike ServiceGenerator; concurrent calls can overwrite retrofit.
     */
    fun <S> createService(serviceClass: Class<S>): S {

        retrofit = retrofitBuilder.client(clientBuilder.build()).build()

        return retrofit?.create(serviceClass) ?: throw NullPointerException()
    }
}
