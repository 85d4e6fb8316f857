package com.alrevo.run.running

import okhttp3.OkHttpClient

/** HTTP client for downloads whose progress is reported to a [ProgressListener]. */
object ClientConfigFactory {
    fun createClient(listener: ProgressListener): OkHttpClient = OkHttpClient.Builder()
            .addNetworkInterceptor { chain ->
                val response = chain.proceed(chain.request())
                response.newBuilder().body(ProgressResponseBody(response.body(), listener)).build()
            }
            .build()
}
