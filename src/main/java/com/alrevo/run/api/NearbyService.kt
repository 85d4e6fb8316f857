package com.alrevo.run.api

import com.google.gson.JsonObject
import com.alrevo.run.model.NearByTeamBean
import com.alrevo.run.model.NearByUserBean
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 附近
 * */
interface NearbyService {

    /****  获取附近的跑者  ****/
    @GET("/wm-run-web/wmapp/nearby/users")
    fun getNearByUsers(@Query("pageNum") pageNum: Int,
                       @Query("pageSize") pageSize: Int,
                       @Query("sex") sex: Int,
                       @Query("lon") lon: String,
                       @Query("lat") lat: String):
            Call<Resp<List<NearByUserBean>>>

    /****  同步定位  ****/
    @GET("/wm-run-web/wmapp/nearby/syncPosition")
    fun syncPosition(@Query("lon") lon: String,
                     @Query("lat") lat: String,
                     @Query("adcode") adcode: String):
            Call<Resp<JsonObject>>

    /**
     * 获取附近车队
     */
    @GET("/wm-run-web/wmapp/nearby/teams")
    fun getNearByTeams(
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int,
            @Query("sort") sort: Int,
            @Query("lon") lon: String,
            @Query("lat") lat: String
    ): Call<Resp<List<NearByTeamBean>>>
}
