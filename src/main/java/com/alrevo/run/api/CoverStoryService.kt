/*
 * Declares the Retrofit endpoints for the cover-story contest: the home display, the paged
 * contestant list, a contestant's detail page with their flower and like lists, quarterly
 * selections, stickers, and signing up. Most lists are paged with pageNum and pageSize and arrive
 * as OfficialEventList. Contestant-specific calls are keyed by coverPersonId. Sign-up posts a
 * CoverOptionRequest body and returns a CoverOption.
 */
package com.alrevo.run.api

import com.alrevo.run.model.CoverDetailBean
import com.alrevo.run.model.CoverFlowerBean
import com.alrevo.run.model.CoverHomeBean
import com.alrevo.run.model.CoverOption
import com.alrevo.run.model.CoverOptionRequest
import com.alrevo.run.model.CoverPersonBean
import com.alrevo.run.model.CoverPraiseBean
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * In getTheCoverShowList, search is a vararg, which Retrofit sends as one repeated "search" query
 * pair per element. Calling it with no search terms sends no search parameter, and two terms send
 * search=a&search=b. getTheSelectCoverList filters by year and quarter and orders by sort before
 * paging.
 */
interface CoverStoryService {
    /**
     * 获取封面故事主页展示
     */
    @GET("/wm-news-web/cover/home")
    fun getTheCoverHome(): Call<Resp<CoverHomeBean>>

    /**
     * 封面参赛者列表
     */
    @GET("/wm-news-web/cover/list")
    fun getTheCoverShowList(
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int,
            @Query("search") vararg search: String
    ): Call<Resp<OfficialEventList<CoverPersonBean>>>

    /**
     * 个人主页
     */
    @GET("/wm-news-web/cover/detail")
    fun getTheCoverDetail(@Query("coverPersonId") coverPersonId: Int): Call<Resp<CoverDetailBean>>

    /**
     * 获取封面参赛者鲜花列表
     */
    @GET("/wm-news-web/cover/flowers")
    fun getTheFlowerList(
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int,
            @Query("coverPersonId") coverPersonId: Int): Call<Resp<OfficialEventList<CoverFlowerBean>>>

    /**
     * 获取封面参赛者点赞列表
     */
    @GET("/wm-news-web/cover/praiselist")
    fun getThePraiseList(
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int,
            @Query("coverPersonId") coverPersonId: Int): Call<Resp<OfficialEventList<CoverPraiseBean>>>

    /**
     * 获取季度精选信息
     */
    @GET("/wm-news-web/cover/select")
    fun getTheSelectCoverList(
            @Query("year") year: Int,
            @Query("quarter") quarter: Int,
            @Query("sort") sort: Int,
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int
    ): Call<Resp<OfficialEventList<CoverPersonBean>>>

    /**
     * 获取贴纸
     */
    @GET("/wm-run-web/wmapp/runRecord/chartlet")
    fun getChartLet(): Call<Resp<ArrayList<String>>>


    /**
     * 报名参赛
     */
    @POST("/wm-news-web/cover/add")
    fun toOptionCover(@Body body: CoverOptionRequest): Call<Resp<CoverOption>>


}
