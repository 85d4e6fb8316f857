/*
 * Declares the Retrofit endpoints for team chat moderation (muting, curfews), relay events, the
 * chat token, member status and message pull, send, shield and report. Most calls put their
 * arguments in the query string, even on POST. sendMsg sends a SendMsgBody as the request body,
 * and curfewsUpdate sends form fields. Relay-event and message lists are paged with pageNum and
 * pageSize.
 */
package com.alrevo.run.api

import com.alrevo.run.message.model.MsgBean
import com.alrevo.run.message.model.SendMsgBody
import com.alrevo.run.message.model.SendMsgResult
import com.alrevo.run.message.model.ShieldBean
import com.alrevo.run.model.Chat
import com.alrevo.run.model.ChatEvent
import com.alrevo.run.model.ChatMember
import com.alrevo.run.model.CheckResp
import com.alrevo.run.model.Curfew
import com.alrevo.run.model.EventResult
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Member ids for muting are Strings here, while the other user ids in this interface are Ints.
 */
interface ChatService {
    /**
     * 查询禁言状态
     */
    @GET("/wm-chat-web/wmapp/chat/chat/check")
    fun gag_check(@Query("member_id") id: String): Call<Resp<CheckResp>>

    /**
     * 禁言
     */
    @POST("/wm-chat-web/wmapp/chat/chat/add")
    fun gag_add(@Query("member_id") id: String, @Query("minute") time: Int): Call<Resp<JSONObject>>

    /**
     * 取消禁言
     */
    @POST("/wm-chat-web/wmapp/chat/chat/remove")
    fun gag_remove(@Query("member_id") id: String): Call<Resp<JSONObject>>


    /**
     * 禁言列表
     */
    @GET("/api/v1/chat/list")
    fun gag_list(): Call<Resp<String>>

    /**
     * 宵禁相关接口
     */
    @GET("/wm-chat-web/wmapp/chat/curfews/list")
    fun curfewsList(): Call<Resp<List<Curfew>>>

    /**
     * The start and end times are sent as query strings even though this is a POST. curfewsUpdate
     * takes the same kind of values as Longs.
     */
    @POST("/wm-chat-web/wmapp/chat/curfews/addCurfew")
    fun curfews(@Query("start_time") start: String, @Query("end_time") end: String): Call<Resp<JSONObject>>

    /**
     * Removes one curfew, identified by the id that curfewsList returns.
     */
    @POST("/wm-chat-web/wmapp/chat/curfews/delete")
    fun curfewsDelete(@Query("curfewId") id: Int): Call<Resp<JSONObject>>

    @FormUrlEncoded
    @POST("/api/v1/chat/curfews/{id}/update")
    fun curfewsUpdate(@Path("id") id: Int, @Field("start_time") start: Long, @Field("end_time") end: Long): Call<Resp<String>>


    /**
     * 接力活动
     */

    @GET("/wm-chat-web/wmapp/chat/relay_events/queryRelayEventInfo")
    fun chatEventDetail(@Query("id") code: Int): Call<Resp<ChatEvent>>

    /**
     * Lists relay events page by page. Each item has the same ChatEvent shape that chatEventDetail
     * returns for a single event.
     */
    @GET("/wm-chat-web/wmapp/chat/relay_events/list")
    fun chatEvent(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): Call<Resp<OfficialEventList<ChatEvent>>>

    /**
     * The event id is passed as "id" here, but chatEventJoin passes it as "relay_id". Both take
     * the same value.
     */
    @GET("/wm-chat-web/wmapp/chat/relay_events/members")
    fun chatEventMembers(@Query("id") code: Int, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): Call<Resp<OfficialEventList<Chat.JoinMember>>>

    /**
     * Takes no id, so the server decides which event counts as current.
     */
    @GET("/wm-chat-web/wmapp/chat/relay_events/current")
    fun chatEventCurrent(): Call<Resp<ChatEvent>>

    /**
     * Title, description and day count go in the query string, so they are URL-encoded by
     * Retrofit. The returned EventResult is the only typed response among the event write calls.
     */
    @POST("/wm-chat-web/wmapp/chat/relay_events/addRelayEvent")
    fun chatEventCreate(
            @Query("title") title: String,
            @Query("description") description: String,
            @Query("days") days: Int): Call<Resp<EventResult>>

    /**
     * Takes the same fields as chatEventCreate plus the event id to change.
     */
    @POST("/wm-chat-web/wmapp/chat/relay_events/updRelayEvent")
    fun chatEventUpdate(
            @Query("id") id: Int,
            @Query("title") title: String,
            @Query("description") description: String,
            @Query("days") days: Int): Call<Resp<JSONObject>>

    /**
     * Joins the event whose id is passed as relay_id.
     */
    @POST("/wm-chat-web/wmapp/chat/relay_events/join")
    fun chatEventJoin(@Query("relay_id") code: Int): Call<Resp<JSONObject>>

    /**
     * 获取聊天token
     */
    @POST("/wm-chat-web/wmapp/chat/token/token")
    fun token(): Call<Resp<Chat.Token>>


    /**
     * 获取跑团成员状态
     */
    @GET("/wm-app-web/teammember/infos/base")
    fun members(): Call<Resp<Array<ChatMember>>>


    /**
     * 跑团消息
     */
    @GET("/wm-news-web/wmapp/news//chat/pull")
    fun loadMsg(
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int,
            @Query("type") type: Int,
            @Query("send_id") send_id: Int,
            @Query("msg_type") msg_type: Int,
            @Query("start_id") start_id: Int
    ): Call<Resp<MsgBean>>
    /**
     *发送跑团消息
     */
    @POST("/wm-news-web/wmapp/news/chat/send")
    fun sendMsg(@Body entity:SendMsgBody): Call<Resp<SendMsgResult>>


    /**
     * 屏蔽
     */
    @GET("/wm-news-web/wmapp/news/chat/shield")
    fun shield(@Query("type") type: Int, @Query("shield_id") shield_id: Int): Call<Resp<Team.Evict>>



    /**
     * 举报消息
     */
    @GET("/wm-news-web/wmapp/news/chat/report")
    fun report(@Query("report_id") report_id: Int, @Query("report_type") report_type: Int): Call<Resp<Team.Evict>>

    /**
     * 查询是否屏蔽
     */
    @GET("/wm-news-web/wmapp/news/chat/isShield")
    fun isShield(@Query("user_id") shield_id: Int): Call<Resp<ShieldBean>>

}
