/*
 * Declares team report and ranking endpoints; every call except report_member takes a page query
 * value.
 */
package com.alrevo.run.api

import com.alrevo.run.model.Report
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ReportService {
    /**
     * Captain reports are paged by the page query value.
     */
    @GET("/api/v1/report_forms/captain")
    fun report_captain(@Query("page") page: Int): Call<Resp<Report.CaptainReport>>

    @GET("/api/v1/report_forms/member")
    fun report_member(): Call<Resp<Report.MemberReport>>

    /**
     * The reply is a list of Report.RankTeam rather than a single report object.
     */
    @GET("/api/v1/team_rank_reports/captain")
    fun report_rank_captain(@Query("page") page: Int): Call<Resp<ArrayList<Report.RankTeam>>>

    @GET("/api/v1/team_rank_reports/member")
    fun report_rank_member(@Query("page") page: Int): Call<Resp<Report.RankMemberReport>>

    @GET("/api/v1/team_rank_reports/province_captain")
    fun report_rank_province_captain(@Query("page") page: Int): Call<Resp<ArrayList<Report.RankReport>>>
}
