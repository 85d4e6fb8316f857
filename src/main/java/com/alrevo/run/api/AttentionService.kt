/*
 * Declares the Retrofit endpoints for following and unfollowing users and for paging through the
 * followed and follower lists. Both lists exist in a plain and a V2 form with identical parameters
 * and result types; only the path differs. Pages are requested with pageNum and pageSize, and each
 * page arrives as an OfficialEventList of FansBean.
 */
package com.alrevo.run.api

import com.google.gson.JsonObject
import com.alrevo.run.model.FansBean
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Follow and unfollow are both plain GET requests keyed by the other user's attent_id.
 */
interface AttentionService {
    /**
     * 关注
     *
     * @param attent_id 被关注人的id
     */
    @GET("/wm-news-web/wmapp/news/attent/addattent")
    fun addAttention(@Query("attent_id")attent_id: Int): Call<Resp<JsonObject>>

    /**
     * Reverses addAttention for the same attent_id.
     */
    @GET("/wm-news-web/wmapp/news/attent/delattent")
    fun cancelAttent(@Query("attent_id")attent_id: Int): Call<Resp<JsonObject>>

    /**
     * 我关注的人
     */
    @GET("/wm-news-web/wmapp/news/attent/myattent")
    fun getFollowList(
            @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int
    ): Call<Resp<OfficialEventList<FansBean>>>

    /**
     * 我关注的人 *V2
     */
    @GET("/wm-news-web/wmapp/news/attent/myattentv2")
    fun getFollowListV2(
            @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int
    ): Call<Resp<OfficialEventList<FansBean>>>



    /**
     * 关注我的人
     */
    @GET("/wm-news-web/wmapp/news/attent/attentme")
    fun getFansList(
            @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int
    ): Call<Resp<OfficialEventList<FansBean>>>

    /**
     * 关注我的人 *V2
     */
    @GET("/wm-news-web/wmapp/news/attent/attentmev2")
    fun getFansListV2(
            @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int
    ): Call<Resp<OfficialEventList<FansBean>>>
}
