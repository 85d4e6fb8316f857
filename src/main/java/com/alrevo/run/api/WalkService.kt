/*
 * Declares the step endpoints for posting the app step count and a step target, and for reading
 * the previous day's steps and the current target.
 */
package com.alrevo.run.api

import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface WalkService {

    // walk 相关接口

    @POST("/wm-intelligentDevice-web/wmapp/walk/setAppStep")
    fun setAppStep(@Query("appStep") appStep: Int): Call<Resp<Resp.Step>>

    @GET("/wm-intelligentDevice-web/wmapp/walk/getLastDayAppStep")
    fun getLastDayAppStep(): Call<Resp<Resp.YesterdayStep>>

    /**
     * Like setAppStep, this POST sends its value as a URL query parameter and has no request body.
     */
    @POST("/wm-intelligentDevice-web/wmapp/walk/setTarget")
    fun setTarget(@Query("target") target: Int): Call<Resp<Resp.StepTarget>>

    @GET("/wm-intelligentDevice-web/wmapp/walk/getTarget")
    fun getTarget(): Call<Resp<Resp.StepTarget>>
}
