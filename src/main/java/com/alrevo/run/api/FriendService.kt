/*
 * Declares friend and invite endpoints as a Retrofit interface. Each method only builds a Call,
 * which sends nothing until it is executed or enqueued, and the reply is converted into a
 * Resp-wrapped model. Paths that start with a slash resolve against the host root and ignore any
 * path in the base URL.
 */
package com.alrevo.run.api

import com.alrevo.run.model.ConditionRequestBean
import com.alrevo.run.model.Member
import com.alrevo.run.model.NearByFamousRunnerBean
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.SearchRunnerBean
import com.alrevo.run.model.Team
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 对好友的相关操作
 * */
interface FriendService {
    /**
     * This POST carries only a query parameter, so Retrofit sends an empty body and the uuid
     * travels in the URL.
     */
    @POST("/wm-app-web/friend/")
    fun add(@Query("uuid") id:String): Call<Resp<Team.Evict>>

    /**
     * 获取主播的好友
     */
    @GET("/wm-app-web/friend/master/friends")
    fun getNearByFamous(
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int,
            @Query("lon") lon: String,
            @Query("lat") lat: String
    ): Call<Resp<OfficialEventList<NearByFamousRunnerBean>>>

    /**
     * 获取跑者好友
     */
    @GET("/wm-app-web/friend/commend/friends")
    fun getRecommendedFriend(
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int
    ): Call<Resp<OfficialEventList<NearByFamousRunnerBean>>>

    /**
     * Kotlin callers that omit allow send allow=true; Java callers must pass it explicitly.
     */
    @POST("/wm-app-web/friend/confirm")
    fun confirm(@Query("friend_id") id: String
                ,@Query("allow") allow: Boolean=true): Call<Resp<Team.Evict>>

    @DELETE("/wm-app-web/friend")
    fun remove(@Query("friend_id") id: String): Call<Resp<Team.Evict>>

    /**
     * The id string is percent-encoded into the path, so confirm("a b") style input would become
     * a%20b in the URL.
     */
    @GET("/api/v1/friends/{id}")
    fun id(@Path("id") id: String): Call<Resp<Member>>

    @GET("/api/v1/friends")
    fun list(): Call<Resp<ArrayList<Member>>>

    /**
     * The keyword is percent-encoded into its path segment, so spaces are sent as %20.
     */
    @GET("/api/v1/friends/search/{key_word}")
    fun search(@Path("key_word") key: String): Call<Resp<ArrayList<Member>>>

    /**
     * 跑者征集
     */
    @POST("/wm-app-web/friend/search/new")
    fun searchRunner(@Body bean: ConditionRequestBean): Call<Resp<OfficialEventList<SearchRunnerBean>>>

    /**
     * This POST has an empty body; invite_code is sent in the query string.
     */
    @POST("/wm-app-web/invite/bind")
    fun inviteBind(@Query("invite_code") invite_code:String):Call<Resp<Resp.InviteBind>>

    @GET("/wm-app-web/invite/profile")
    fun inviteProfile(): Call<Resp<Resp.Inviter>>
}
