/*
 * Declares two map Web API calls whose paths lack a leading slash, so they resolve under the base
 * URL's path.
 */
package com.alrevo.run.api

import com.alrevo.run.model.MapWebService
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 高德地图Web API
 * */
interface MapAPIService {
    @GET("v3/ip")
    fun ip(): Call<MapWebService.IP>

    @GET("v3/geocode/regeo")
    fun regeo(@Query("location") location: String): Call<MapWebService.ReGeo>?

}
