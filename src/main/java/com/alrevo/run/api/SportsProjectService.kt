/*
 * Declares the Retrofit endpoints for run plans: creating a plan from a RunPlan body, listing
 * plans by state, the top summary, details, deletion and claiming a prize.
 */
package com.alrevo.run.api

import com.alrevo.run.model.Resp
import com.alrevo.run.sportplan.model.bean.RunPlan
import com.alrevo.run.sportplan.model.bean.SportsPrize
import com.alrevo.run.sportplan.model.bean.SportsTable
import com.alrevo.run.sportplan.model.bean.SportsTableBottom
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SportsProjectService {

    /**
     * The configured converter serializes the RunPlan into the request body; it is not sent as
     * form fields.
     */
    @POST("/wm-activity-web/wmapp/runplan/add")
    fun createSportsProject(@Body body: RunPlan): Call<Resp<Resp.Ret>>

    @GET("/wm-activity-web/wmapp/runplan/list")
    fun getSportsTable(@Query("state") state: Int): Call<Resp<SportsTable>>

    @GET("/wm-activity-web/wmapp/runplan/top")
    fun getSportsTableBottom(): Call<Resp<SportsTableBottom>>

    @GET("/wm-activity-web/wmapp/runplan/info")
    fun getSportsInfo(@Query("id") id: Int): Call<Resp<Resp.Plan>>

    @GET("/wm-activity-web/wmapp/runplan/del")
    fun dropSportsProject(@Query("id") id: Int): Call<Resp<Resp.Ret>>

    /**
     * Although this is a POST, the id travels in the URL query and no form fields are sent.
     */
    @POST("/wm-activity-web/wmapp/runplan/getPrize")
    fun getPrize(@Query("id") id:Int):Call<Resp<SportsPrize>>

}
