package com.alrevo.run.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Retrofit client of the AMap web API that MapAPIService (v3/geocode/regeo, v3/ip) is created
 * from; like WeChatServiceGenerator it talks to the outside host (system property map.api.base.url,
 * default the AMap host) with no auth header.
 */
object ApiClientHolder {
    val RetrofitInstance: Retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("map.api.base.url", "https://restapi.amap.com/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
}
