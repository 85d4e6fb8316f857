/*
 * Declares app-wide endpoints for third-party login, landing and home-ad content, region and
 * version lookups, weather, routing, skins and the discovery feed. Every method returns a nullable
 * Call, so Kotlin callers must use ?. or !! before executing it. Numeric query values are written
 * with toString, so lat 31.2 and lng 121.5 become lat=31.2&lng=121.5. A null refresh_time in
 * getFindDynamic is left out of the query entirely. getLanding sends platform=android unless the
 * caller passes another value.
 */
package com.alrevo.run.api

import com.alrevo.run.find.model.bean.DiscoveryFindHeader
import com.alrevo.run.model.Landing
import com.alrevo.run.model.MainAdvertise
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Router
import com.alrevo.run.model.Skin
import com.alrevo.run.model.User
import com.alrevo.run.model.VersionBean
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 通用接口
 * */
interface GeneralService {

    /**
     * This is a form-encoded POST, so the three fields go in an application/x-www-form-urlencoded
     * body rather than the URL. The provider value defaults to weixin for Kotlin callers, so
     * signByThird(token, openId) sends provider=weixin. The reply is read as a Resp wrapping User.
     */
    @FormUrlEncoded
    @POST("/wm-run-web/open/thirdPartyLogin")
    fun signByThird(
            @Field("access_token") access_token: String,
            @Field("open_id") open_id: String,
            @Field("provider") provider: String = "weixin"
    ): Call<Resp<User>>?

    /**
     * 一句话
     */
    @GET("/wm-news-web/landing/getv2")
    fun getLanding(@Query("height") height: Int,
                   @Query("width") width: Int,
                   @Query("auth_token") auth_token: String,
                   @Query("platform") platform: String = "android"):
            Call<Resp<Landing>>?

    /**
     * 首页广告
     */
    @GET("/wm-news-web/wmapp/news/findhome/window")
    fun getMainAd(@Query("platform") platform: String,
                  @Query("version") version: String):
            Call<Resp<MainAdvertise>>?

    /**
     * 城市选择
     */
    @GET("/wm-news-web/province/get")
    fun getProvinces(@Query("version") version: String):
            Call<Resp<Resp.RegionData>>?

    /**
     * getTheVersionInfo
     */
    @GET("/wm-run-web/wmapp/appversion/getVersion")
    fun getTheVersionInfo(@Query("platform") platform: String,
                          @Query("version") version: String,
                          @Query("device_no") deviceNo: String,
                          @Query("model") model: String):
            Call<Resp<VersionBean>>?

    /**
     * 天气与风向
     */
    @GET("/wm-run-web/wmapp/run_setting/getWeather")
    fun weather(@Query("lat") lat: Double, @Query("lng") lng: Double): Call<Resp<Resp.WeatherType>>?

    @GET("/wm-run-web/open/getRouter")
    fun getRouter(
            @Query("platform") platform: String,
            @Query("version") version: String
    ): Call<Resp<Router>>?

    @GET("/wm-run-web/open/appskin/getSkin")
    fun getSkin(
            @Query("platform") platform: String,
            @Query("type") type: Int,
            @Query("skinVersion") skinVersion: Int
            ): Call<Resp<Skin>>?
    /**
     * 跑步点赞
     */
    @GET("/wm-news-web/moment/concentration")
    fun getFindDynamic(@Query("pageNum") pageNum: Int,
                             @Query("pageSize") pageSize: Int,
                             @Query("refresh_time") refresh_time: Long?):
            Call<Resp<ArrayList<Moment>>>?

    /**
     * 跑步点赞 获取头部数据
     */
    @GET("/wm-news-web/wmapp/news/findhome/topic")
    fun getHeader():
            Call<Resp<DiscoveryFindHeader>>?

}
