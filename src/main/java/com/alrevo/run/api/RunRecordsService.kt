/*
 * Declares the Retrofit endpoints for reading run history: statistics drilled down by year, month
 * and week, single records and their step data, all-time and paged summaries, a share red packet
 * and the latest plan. Each method only builds a Call, and nothing is sent until the caller runs
 * execute or enqueue. A Call can run only once, so a retry needs clone. Most payloads arrive
 * wrapped in Resp.
 */
package com.alrevo.run.api

import com.alrevo.run.model.RecordInfoDataBean
import com.alrevo.run.model.Resp
import com.alrevo.run.model.RunRecordAll
import com.alrevo.run.model.RunRecordInfo
import com.alrevo.run.model.RunRecordStepData
import com.alrevo.run.model.RunRecordSummay
import com.alrevo.run.model.RunRedPacket
import com.alrevo.run.model.UserRunInfo
import com.alrevo.run.sportplan.model.bean.RunSportsPlan
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface RunRecordsService {

    //    年进月次,月进周次进日的接口
    @GET("/wm-run-web/wmapp/runstatistics/year")
    fun getYearRunRecordDataInfoByIndex(
        @Query("year") year: Int?,
        @Query("num") num: Int?
    ): Call<Resp<ArrayList<RecordInfoDataBean>>>

    /**
     * Retrofit leaves out any query parameter whose value is null. Passing year and month with num
     * null therefore sends year=Y&month=M and no num at all, and the year and week calls follow
     * the same rule.
     */
    @GET("/wm-run-web/wmapp/runstatistics/month")
    fun getMonthRunRecordDataInfoByIndex(
        @Query("year") year: Int?,
        @Query("month") month: Int?,
        @Query("num") num: Int?
    ): Call<Resp<ArrayList<RecordInfoDataBean>>>

    @GET("/wm-run-web/wmapp/runstatistics/week")
    fun getWeekRunRecordDataInfoByIndex(
        @Query("year") year: Int?,
        @Query("week") week: Int?,
        @Query("num") num: Int?
    ): Call<Resp<ArrayList<RecordInfoDataBean>>>

    @GET("/wm-run-web/wmapp/runRecord/getRunRecordInfo")
    fun getRunRecordInfo(
        @Query("uuid") uuid: String
    ): Call<Resp<RunRecordInfo>>

    @GET("/wm-run-web/wmapp/user/queryUserRunInfo")
    fun queryUserRunInfo(): Call<Resp<UserRunInfo>>

    @GET("/wm-run-web/wmapp/runstatistics/all")
    fun all(): Call<Resp<List<RunRecordAll>>>

    /**
     * The Kotlin parameter is called uuid, but its value is sent under the query name id.
     */
    @GET("/wm-run-web/open/runStep")
    fun getRunRecordStepDataInfo(
        @Query("id") uuid: String
    ): Call<Resp<RunRecordStepData>>

    /**
     * Every argument is non-null, so all six query keys are always sent. Paging uses pages and
     * page_size rather than the pageNum style used elsewhere.
     */
    @GET("/wm-run-web/wmapp/runstatistics/record")
    fun record(
            @Query("year") year: Int,
            @Query("month") month: Int,
            @Query("pages") pages: Int,
            @Query("page_size") page_size: Int,
            @Query ("chip_id") chip_id: String,
            @Query ("type") type:Int
    ): Call<Resp<RunRecordSummay>>

    @GET("/wm-news-web/wmapp/news/luck/redpackage")
    fun getShareRed(@Query("activity_code") code:String,@Query("order_no") num:String):Call<Resp<RunRedPacket>>

    @GET("/wm-activity-web/wmapp/runplan/latest")
    fun getNearPlan(): Call<Resp<RunSportsPlan>>

}
