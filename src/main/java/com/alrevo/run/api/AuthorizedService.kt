/*
 * Declares the Retrofit endpoints for the message center (unread badge, message types, per-type
 * paged messages, friend requests) and for the home feed. Here the message type is passed as a
 * String query value. The home call has defaults on every parameter. Kotlin evaluates a default
 * argument each time the call omits it, so moment_time picks up
 * PreferenceManager.UserSession.lastMoment at call time, and lat and lng fall back to 0.0.
 */
package com.alrevo.run.api

import com.alrevo.run.message.model.MessageCenterEntity
import com.alrevo.run.model.Message
import com.alrevo.run.model.MessageBodyBean
import com.alrevo.run.model.MessageCenterBean
import com.alrevo.run.model.MessageNotifyBean
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.UnreadMesssage
import com.alrevo.run.util.PreferenceManager
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Callers that omit home's arguments depend on the stored session value being current at that
 * moment. A latitude and longitude of 0.0 is sent exactly as given, with no special meaning
 * attached by this interface.
 */
interface AuthorizedService {
    /**
     * 消息中心红点
     */
    @GET("/wm-news-web/message/unread")
    fun getMessageUnRead(): Call<Resp<UnreadMesssage>>

    /**
     * 消息中心消息
     */
    @GET("/wm-news-web/wmapp/news/chat/list")
    fun getMessageList(): Call<Resp<MessageCenterEntity>>

    /**
     * 按类型获取消息列表
     */
    @GET("/wm-news-web/message/detail")
    fun getMessageByType(
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int,
            @Query("type") type: String
    ):Call<Resp<OfficialEventList<MessageBodyBean>>>

    /**
     * 新消息类型
     *
     */
    @GET("/wm-news-web/message/getv2")
    fun getMessageType(): Call<Resp<List<MessageCenterBean>>>

    /**
     * 按类型获取消息
     */
    @GET("/wm-news-web/message/msg")
    fun getMessage(
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int,
            @Query("type") type: String
    ):Call<Resp<OfficialEventList<MessageCenterEntity.MessageBean>>>


    /**
     * 新消息
     */
    @GET("/wm-news-web/message/homev2")
    fun getMessageNewsNew(): Call<Resp<MessageNotifyBean>>


    /**
     * 请求好友申请
     */
    @GET("/wm-app-web/friend")
    fun request(
            @Query("pageNum") pageNum: Int
    ): Call<Resp<OfficialEventList<Message>>>

    /**
     * 消息列表
     */
    @GET("/wm-news-web/message/get")
    fun messages(): Call<Resp<Array<Message>>>

    /**
     * 首页接口
     * @param lat 纬度
     * @param lng 经度
     */
    @GET("/wm-news-web/home/get")
    fun home(@Query("lat") lat: Double = 0.0,
             @Query("lng") lng: Double = 0.0,
             @Query("moment_time") moment_time: Long = PreferenceManager.UserSession.lastMoment): Call<Resp<Resp.Home>>

}
