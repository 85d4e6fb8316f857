/*
 * Declares the Retrofit endpoints for the activity, news, topic and competition sign-up screens.
 * Every method returns an unexecuted Retrofit Call whose body is a Resp wrapper. The caller
 * enqueues or executes that Call. Paged lists come back inside OfficialEventList and are driven by
 * pageNum and pageSize, or by a single page number on the older news and official-event paths.
 * Each path starts with a slash, so it resolves against the host of the Retrofit base URL rather
 * than being appended to any base path.
 */
package com.alrevo.run.api

import com.alrevo.run.find.model.bean.ActionBean
import com.alrevo.run.find.model.bean.DiscoveryAction
import com.alrevo.run.find.model.bean.NearbyActionEntity
import com.alrevo.run.find.model.bean.NewsBean
import com.alrevo.run.mine.model.http.CompetationEventDetails
import com.alrevo.run.mine.model.http.CompetationItem
import com.alrevo.run.mine.model.http.Events
import com.alrevo.run.mine.model.http.PersonalEventsCard
import com.alrevo.run.model.FinishCompetationImg
import com.alrevo.run.model.News
import com.alrevo.run.model.OfficialEventData
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit builds the implementation from these annotations, so the method names only serve the
 * Kotlin callers. The path and query names must match the server exactly.
 */
interface ActivitiesService {

    /**
     * Takes a city id and returns an unpaged list, so the whole result for that city arrives in
     * one response.
     */
    @GET("/wm-app-web/activity/v2/samecity") // 获取同城活动列表
    fun getNearAction(@Query("city_id") city_id: Int): Call<Resp<ArrayList<NearbyActionEntity>>>

    /**
     * Takes no parameters, so the response does not depend on location or paging.
     */
    @GET("/wm-news-web/event/events") // 获取周边活动跑团
    fun getRunTeamEvents(): Call<Resp<List<OfficialEventData>>>

    /**
     * 获取附近活动列表
     */
    @GET("/wm-app-web/activity/v2/nearby")
    fun getNearbyActionList(
            @Query("sort") sort: Int, @Query("activity_state") activity_state: Int,
            @Query("city_id") city_id: Int, @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int
    ): Call<Resp<OfficialEventList<NearbyActionEntity>>>

    /**
     * 活动发现/官方活动/走进/推荐/(旧)
     */
    @GET("/wm-news-web/event/news")
    fun getNews(@Query("page") page: Int): Call<Resp<OfficialEventList<News>>>
    /**
     * 活动发现/官方活动/走进/推荐/(新)
     */
    @GET("/wm-news-web/event/newsv2")
    fun getNewsList(
            @Query("pageNum") page: Int = 0,
            @Query("newsType") type: Int = 0,
            @Query("pageSize") page_size: Int = 10
    ): Call<Resp<NewsBean>>


    /**
     * Pages with a single "page" number instead of pageNum and pageSize, and event_type filters
     * the list.
     */
    @GET("/wm-news-web/event/official_events")
    fun officialEvents(
            @Query("page") page: Int, @Query("event_type") event_type: Int
    ): Call<Resp<OfficialEventList<OfficialEventData>>>

    /**
     * Returns an Array rather than a List. Callers that need list operations must convert it.
     */
    @GET("/wm-news-web/event/home")
    fun officialEventsHome(): Call<Resp<Array<OfficialEventData>>>


    /**
     * The city id narrows the discovery content. The result is one ActionBean rather than a paged
     * list.
     */
    @GET("/wm-news-web/wmapp/news/activity/activityindex")
    fun getDiscoveryAction(@Query("city_id") city_id: Int): Call<Resp<ActionBean>>

    /**
     * 话题列表
     */
    @GET("/wm-news-web/wmapp/news/activity/getTopics")
    fun getGambitList(
            @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int
    ): Call<Resp<OfficialEventList<ActionBean.Gambit>>>


    /**
     * Returns a single ActionBean.Gambit, the same type that getGambitList returns as its list
     * items, so one model serves both the list and the detail screen.
     */
    @GET("/wm-news-web/wmapp/news/activity/topicDetails")
    fun getGambitDetail(@Query("topic_id") topic_id: Int): Call<Resp<ActionBean.Gambit>>


    /**
     * 官方活动列表
     */
    @GET("/wm-news-web/event/getOfficialActivity")
    fun getOfficialActionList(
            @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int
    ): Call<Resp<OfficialEventList<DiscoveryAction>>>

    /**
     * 赛事和活动列表
     */
    @GET("/wm-signup-web/competition/getlist")
    fun getEventsList(
            @Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): Call<Resp<OfficialEventList<DiscoveryAction>>>

    /**
     * 正在进行中的赛事
     */
    @GET("/wm-signup-web/competition/getproceedlist")
    fun getProceedList(): Call<Resp<ArrayList<CompetationItem>>>

    /**
     * 按类型和状态获取赛事列表
     */
    @GET("/wm-signup-web/competition/getCompetitions")
    fun getOfficialEventList(
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int,
            @Query("type") type: Int,
            @Query("status") status: Int
    ): Call<Resp<OfficialEventList<DiscoveryAction>>>

    /**
     * 已报名赛事
     */
    @GET("/wm-signup-web/competition/getcompetelist")
    fun personalEvents(@Query("state") state: Int, @Query("pageNum") pageNum: Int,
                       @Query("pageSize") pageSize: Int): Call<Resp<Events>>

    /**
     * 查询报名信息
     */
    @GET("/wm-signup-web/competition/queryuserinfo")
    fun queryUserInfo(): Call<Resp<PersonalEventsCard>>

    /**
     * 获取赛事推广图片
     */
    @GET("/wm-signup-web/competition/getActivityResult")
    fun getEventResult(@Query("activityId") activityId: Int): Call<Resp<FinishCompetationImg>>

    /**
     * 获取报名完成卡片
     */
    @GET("/wm-signup-web/competition/getsigncard")
    fun getSignCard(@Query("activityId")activityId: Int): Call<Resp<CompetationEventDetails>>


    /**
     * 获取邀请码
     */
    @GET("/wm-run-web/wmapp/user/auth_code")
    fun getAuthCode(): Call<Resp<Resp.AuthCode>>

    /**
     * 更新报名用户信息
     */
    @POST("/wm-signup-web/competition/modifysignupuser")
    fun updateSignUserInfo(@Body body: PersonalEventsCard):Call<Resp<Int>>
}
