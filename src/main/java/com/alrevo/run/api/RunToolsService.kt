/*
 * Declares the Retrofit endpoints used around a run: uploading the finished record and its share
 * image, fetching pre-run, post-run and home banners, teaching content, upload signatures, run
 * details, medals and ad statistics. getRunTeaching, getRunDetail and getUserRunData parse
 * straight into their own types with no Resp wrapper, so the converter must match those shapes.
 */
package com.alrevo.run.api

import com.alrevo.run.model.Resp
import com.alrevo.run.model.RespRunList
import com.alrevo.run.model.RespRunTeaching
import com.alrevo.run.model.RunDataDetail
import com.alrevo.run.model.RunHome
import com.alrevo.run.model.RunPre
import com.alrevo.run.model.SyncResult
import com.alrevo.run.model.UserMedals
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface RunToolsService {


    /**
     * Form-encoded: each of the fifteen non-null arguments becomes one field in the body, written
     * with its toString, so a distance of 5.2f goes out as distance=5.2.
     */
    @FormUrlEncoded
    @POST("/wm-run-web/wmapp/runRecord/saveRunRecord")
    fun saveRunRecord(
        @Field("distance") distance: Float,
        @Field("duration") duration: Int,
        @Field("pace") pace: Int,
        @Field("kcal") kcal: Int,
        @Field("start_time") start_time: Long,
        @Field("trkseg") trkseg: String,
        @Field("is_overspeed") is_overspeed: Int,
        @Field("min_pace") min_pace: Int,
        @Field("max_pace") max_pace: Int,
        @Field("pacelist") pacelist: String,
        @Field("sign") sign: String,
        @Field("step_detail") step_detail: String,
        @Field("chip_id") chip_id: String,
        @Field("skycon") skycon: String,
        @Field("termp") termp: String
    ): Call<Resp<SyncResult>>


    //获取跑后轮播图等信息
    @GET("wm-activity-web/wmapp/advertis/runafter")
    fun getRunAfter(@Query("uuid") uuid: String): Call<Resp<RunPre>>

    //获取跑前轮播图等信息
    @GET("wm-activity-web/wmapp/advertis/runpre")
    fun getRunPre(): Call<Resp<RunPre>>

    @FormUrlEncoded
    @POST("/wm-run-web/wmapp/runRecord/saveRunShareImage")
    fun saveRunShareImage(
        @Field("uuid") uuid: String,
        @Field("image") image: String
    ): Call<Resp<Resp.UploadImage>>

    @GET("/wm-run-web/wmapp/run_setting/getRunTeaching")
    fun getRunTeaching(@Query("type") type: Int): Call<RespRunTeaching>

    /**
     * 获取首页数据
     */
    @GET("wm-activity-web/wmapp/advertis/home")
    fun getRunHome(): Call<Resp<RunHome>>

    /**
     * 又拍云签名
     */
    @GET("/wm-run-web/wmapp/upYun/getUpYunSign")
    fun getUpYunSign(@Query("sign") sign: String): Call<Resp<Resp.UploadMap>>

    //运动详情
    @GET("/wm-app-admin/run/getRunDetail")
    fun getRunDetail(@Query("uuid") uuid: String): Call<RunDataDetail>

    /**
     * 用户运动记录数据列表
     */
    @GET("/wm-app-admin/run/getUserRunData")
    fun getUserRunData(@Query("phone") phone: String): Call<RespRunList>

    @GET("/wm-run-web/wmapp/user/queryUserMedals")
    fun queryUserMedals(): Call<Resp<Array<UserMedals>>>



    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL's own path
     * instead of replacing that path, as the slash-prefixed paths do. Kotlin fills platform with
     * android when the caller omits it.
     */
    @GET("wm-activity-web/wmapp/advertis/statistics")
    fun advertiseReport(
            @Query("type") type: Int,
            @Query("advertis_id") advertis_id: Int,
            @Query("title") title: String,
            @Query("platform") platform: String = "android"
    ): Call<Resp<Resp.TeamNoticeID>>

}
