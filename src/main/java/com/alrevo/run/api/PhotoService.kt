/*
 * Declares team endpoints for group runs, their roles and sign-ups, check-in, notices and team
 * photos. Group-run creation, role creation and edits send model objects as JSON bodies. Notices
 * send a raw okhttp RequestBody that the caller builds. Check-in sends activity_id, latitude and
 * longitude as form fields. Paged lists take pageNum and pageSize, with team_id or activity_id
 * selecting the scope. Several delete and cancel actions are GET requests with the id in the query
 * string, and setActionRole sends its role argument as role_id.
 */
package com.alrevo.run.api

import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.TeamActionDetail
import com.alrevo.run.model.TeamActionDownload
import com.alrevo.run.model.TeamActionEdit
import com.alrevo.run.model.TeamNotice
import com.alrevo.run.model.TeamPhotoDownload
import com.alrevo.run.model.TeamPhotoUpLoad
import com.alrevo.run.team.model.http.ActionTypePackage
import com.alrevo.run.team.model.http.AddRoleSuccess
import com.alrevo.run.team.model.http.RoleListData
import com.alrevo.run.team.model.http.RoleMsg
import com.alrevo.run.team.model.http.SignUpBody
import com.alrevo.run.team.model.http.TeamActionMember
import com.alrevo.run.team.model.http.TeamActionUpload
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 赛事相关接口
 * */
interface PhotoService {

    /**
     * 增加一个约跑
     */
    @POST("/wm-app-web/activity/v2/addactivity")
    fun addTeamAction(@Body body: TeamActionUpload): Call<Resp<Resp.TeamNoticeID>>

    /**
     * 获取角色列表
     */
    @GET("/wm-app-web/activity/v2/rolelist")
    fun getActionRole(@Query("type") type: Int): Call<Resp<RoleListData>>

    /**
     * 获取约跑总览
     */
    @GET("/wm-app-web/activity/v2/getactivitylist")
    fun getTeamActionList(
            @Query("type") type: Int,
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int,
            @Query("team_id") team_id: Int
    ): Call<Resp<OfficialEventList<TeamActionDownload>>>

    /**
     * 获取约跑详情
     */
    @GET("/wm-app-web/activity/v2/getactivitydetail")
    fun getActionDetail(@Query("activity_id") activity_id: Int): Call<Resp<TeamActionDetail>>

    /**
     * 赛事报名
     */
    @POST("/wm-app-web/activity/v2/signup")
    fun signUpAction(@Body body: SignUpBody): Call<Resp<Resp.TeamActionSignId>>

    /**
     * 取消报名
     */
    @GET("/wm-app-web/activity/v2/cancel")
    fun cancleSignUpAction(@Query("activity_id") activity_id: Int): Call<Resp<Resp.TeamActionSignId>>

    /**
     * 删除约跑
     */
    @GET("/wm-app-web/activity/delactivity")
    fun delAction(@Query("team_activity_id") team_activity_id: Int): Call<Resp<Resp.DeleteAction>>

    /**
     * 车队设置角色
     */
    @GET("/wm-app-web/activity/v2/setrole")
    fun setActionRole(@Query("activity_id") activity_id: Int,
                      @Query("role_id") role: Int,
                      @Query("user_id") user_id: Int): Call<Resp<RoleMsg>>

    /**
     * 车队 获取约跑成员详情
     */
    @GET("/wm-app-web/activity/v2/signuplist")
    fun signUpList(
            @Query("team_id") team_id: Int,
            @Query("activity_id") activity_id: Int,
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int
    ): Call<Resp<OfficialEventList<TeamActionMember>>>

    /**
     * 用户给约跑签到
     * */
    @FormUrlEncoded
    @POST("/wm-app-web/activity/v2/sign")
    fun registrationAction(@Field("activity_id") activity_id: Int,
                           @Field("lat") lat: Double,
                           @Field("lon") lon: Double): Call<Resp<Resp.TeamActionSignId>>

    /**
     * 关闭一个约跑
     */
    @GET("/wm-app-web/activity/v2/shut")
    fun shutOffAction(@Query("activity_id") activity_id: Int): Call<Resp<Resp.TeamActionShut>>


    /**
     * 修改一个约跑的信息
     */
    @POST("/wm-app-web/activity/updteamactivity")
    fun upDateAction(@Body body: TeamActionEdit): Call<Resp<Resp.TeamActionId>>

    /**
     * 增加一个约跑的角色信息
     */
    @POST("/wm-app-web/activity/v2/addrole")
    fun addActionRole(@Body body: RoleMsg): Call<Resp<AddRoleSuccess>>

    /**
     * 删除一个约跑角色信息
     */
    @GET("/wm-app-web/activity/v2/delrole")
    fun delActionRole(@Query("role_id") role_id: Int): Call<Resp<RoleMsg>>


    /**
     * Photos are paged per team through team_id, pageNum and pageSize.
     */
    @GET("/wm-app-web/photo/getphotolist")
    fun getPhotoList(
            @Query("team_id") team_id: Int,
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int
    ): Call<Resp<OfficialEventList<TeamPhotoDownload>>>


    /**
     * Deleting a photo is a GET request that carries team_photo_id in the query string.
     */
    @GET("/wm-app-web/photo/delphoto")
    fun delPhoto(
            @Query("team_photo_id") team_photo_id: Int
    ): Call<Resp<Resp.TeamPhotoID>>


    /**
     * The list is sent as a JSON array body. This declared Content-Type replaces the one the
     * converter would set, so the request always declares UTF-8 JSON.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("/wm-app-web/photo/addphoto")
    fun addPhoto(@Body body: ArrayList<TeamPhotoUpLoad>): Call<Resp<Resp.TeamID>>

    /**
     * Retrofit passes the RequestBody through unchanged, so the caller chooses both its content
     * and its content type.
     */
    @POST("/wm-app-web/notice/addnotice")
    fun addNotice(@Body body: RequestBody): Call<Resp<Resp.TeamNoticeID>>

    /**
     * The body is handled the same way as in addNotice, but sent to the update path.
     */
    @POST("/wm-app-web/notice/updnotice")
    fun updateNotice(@Body body: RequestBody): Call<Resp<Resp.TeamNoticeID>>

    /**
     * This fetches one notice by team_notice_id and parses the reply as TeamNotice.
     */
    @GET("wm-app-web/notice/getnoticedetail")
    fun getNoticeDetail(@Query("team_notice_id") team_notice_id: Int): Call<Resp<TeamNotice>>

    /**
     * Deleting a notice is a GET request with team_notice_id, and it returns the same id wrapper
     * as add and update.
     */
    @GET("/wm-app-web/notice/delnotice")
    fun delNotice(@Query("team_notice_id") team_notice_id: Int): Call<Resp<Resp.TeamNoticeID>>


    /**
     * Notices are paged per team with team_id, pageNum and pageSize.
     */
    @GET("/wm-app-web/notice/getnoticelist")
    fun getNoticeList(@Query("team_id") team_id: Int,
                      @Query("pageNum") pageNum: Int,
                      @Query("pageSize") pageSize: Int): Call<Resp<OfficialEventList<TeamNotice>>>


    /**
     * This call takes no parameters, and the reply is parsed as ActionTypePackage.
     */
    @GET("/wm-app-web/activity/v2/typelist")
    fun getTypeList(): Call<Resp<ActionTypePackage>>

    /**
     * This sends activity_id and reads the reply as a plain String inside Resp.
     */
    @GET("/wm-app-web/wm/activity/expoturl")
    fun getRoleMsg(@Query("activity_id") activity_id: Int): Call<Resp<String>>
}
