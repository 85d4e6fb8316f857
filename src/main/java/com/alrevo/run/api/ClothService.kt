/*
 * Declares the Retrofit endpoints for the team uniform workflow: reading application info and
 * rewards, saving size details, applying by delivery_id, listing a team's applications, and
 * viewing per-application and per-team details. Only saveApplyInfo sends a body (a SaveApplayInfo
 * object). Every other call, including apply and modify, is a GET that carries its arguments in
 * the query string.
 */
package com.alrevo.run.api

import com.google.gson.JsonObject
import com.alrevo.run.model.ApplyMessageInfo
import com.alrevo.run.model.ClothApplyDetailBean
import com.alrevo.run.model.ClothApplyOutBean
import com.alrevo.run.model.MemberClothDetails
import com.alrevo.run.model.Resp
import com.alrevo.run.model.SaveApplayInfo
import com.alrevo.run.model.SaveApplayInfoSucc
import com.alrevo.run.model.UnionApplayInfo
import com.alrevo.run.model.UnionApplayReward
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * getApplyDetail needs delivery_id, type and batch_id together to identify one application, and
 * toApply uses the same delivery id. getTheApplyList is scoped by team_id, while the other reads
 * take no id and depend on the caller's session. getTeamMemberClothInfo is paged with pageNum and
 * pageSize but returns one MemberClothDetails object rather than an OfficialEventList.
 */
interface ClothService {
    /**
     * 获取团服申请信息
     */
    @GET("/wm-app-web/team/uniform/getapplyinfo")
    fun getApplyInfo(): Call<Resp<UnionApplayInfo>>

    /**
     * 跑团团服成员
     */
    @GET("/wm-app-web/wmapp/teamunions/queryteamunion")
    fun getTeamMemberClothInfo(
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int): Call<Resp<MemberClothDetails>>

    /**
     * 查看团服奖励
     */
    @GET("/wm-app-web/team/uniform/prize/userprize")
    fun getReward(): Call<Resp<UnionApplayReward>>
    /**
     * 修改团服申请
     */
    @GET("/wm-app-web/team/uniform/modifyapply")
    fun modifyApply(): Call<Resp<Resp.TeamActionUserId>>

    /**
     * 团服申请详情
     */
    @GET("/wm-app-web/team/uniform/applydetail")
    fun  getApplyDetail(
            @Query("delivery_id") deliveryId: Int,
            @Query("type") type: Int,
            @Query("batch_id") batchId: Int
    ): Call<Resp<ClothApplyDetailBean>>

    /**
     * 申请团服
     */
    @GET("/wm-app-web/team/uniform/apply")
    fun toApply(@Query("delivery_id") deliveryId: Int): Call<Resp<JsonObject>>


    /**
     * 团服申请信息
     */
    @GET("/wm-app-web/team/uniform/applylist")
    fun getTheApplyList(@Query("team_id") teamId: Int): Call<Resp<ClothApplyOutBean>>


    /**
     * 保存尺码信息
     */
    @POST("/wm-app-web/team/uniform/saveapplyinfo")
    fun saveApplyInfo(@Body body: SaveApplayInfo): Call<Resp<SaveApplayInfoSucc>>

    /**
     * 获取团服详情
     */
    @GET("/wm-app-web/wmapp/teamunions/teamInfo")
    fun getClothInfo(): Call<Resp<ApplyMessageInfo>>


}
