/*
 * Declares the Retrofit endpoints for teams: creating and editing a team, joining, quitting and
 * removing members, searching, event sign-up staff, admin roles, medals, rankings and invite
 * codes. Paged lists come back as OfficialEventList inside Resp, with pageNum and pageSize sent as
 * query parameters. Raw RequestBody arguments go out exactly as the caller built them, media type
 * included.
 */
package com.alrevo.run.api

import com.alrevo.run.find.model.bean.CountryRank
import com.alrevo.run.find.model.bean.RunMomentMineTeam
import com.alrevo.run.find.model.bean.TeamMedals
import com.alrevo.run.find.model.bean.TeamMemberNew
import com.alrevo.run.find.model.bean.TeamRank
import com.alrevo.run.model.ConditionRequestBean
import com.alrevo.run.model.Member
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.SearchTeamBean
import com.alrevo.run.model.Team
import com.alrevo.run.team.model.http.Manager
import com.alrevo.run.team.model.http.TeamEventPersonnel
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface TeamService {


    @POST("/wm-app-web/team")
    fun create(
            @Body body: RequestBody
    ): Call<Resp<Team.CreateResult>>


    @POST("/wm-app-web/team/updTeamInfo")
    fun update(
            @Body body: RequestBody
    ): Call<Resp<Team.Evict>>


    /**
     * Retrofit URL-encodes the id before placing it in the path, so a slash inside the value
     * cannot add path segments.
     */
    @POST("/wm-app-web/team/{id}/join")
    fun join(
            @Path("id") id: String
    ): Call<Resp<Team.Join>>


    /**
     * Kotlin fills in the defaults before Retrofit sees the call. getMemberList(teamId) therefore
     * asks for type 0, page 1 and 10 entries per page, and every value, defaults included, is sent
     * as a query parameter.
     */
    @GET("/wm-app-web/auth/getmemberlist")
    fun getMemberList(
            @Query("team_id") team_id: Int,
            @Query("type") type: Int = 0,
            @Query("key_word") key_word: String = "",
            @Query("pageNum") pageNum: Int = 1,
            @Query("pageSize") pageSize: Int = 10
    ): Call<Resp<OfficialEventList<Manager>>>



    /**
     * This is a form-encoded POST under /api/v1 rather than the /wm-app-web prefix that most calls
     * here use.
     */
    @POST("/api/v1/teams/valid")
    @FormUrlEncoded
    fun check(
            @Field("name") name: String
    ): Call<Resp<Team.Valid>>


    @GET("/wm-app-web/team/{id}")
    fun id(
            @Path("id") id: String
    ): Call<Resp<Team.Details>>


    @GET("/wm-app-web/team/home")
    fun getMineTeam(): Call<Resp<RunMomentMineTeam>>


    @GET("/wm-app-web/team/searchnew")
    fun searchNew(
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int,
            @Query("key_word") key_word: String,
            @Query("lat") lat: Double,
            @Query("lon") lon: Double
    ): Call<Resp<OfficialEventList<Team.NearBy>>>

    @GET("/wm-app-web/team/nearby")
    fun nearby(
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int,
            @Query("city_id") city_id: String,
            @Query("lat") lat: Double,
            @Query("lon") lon: Double
    ): Call<Resp<OfficialEventList<Team.NearBy>>>


    /**
     * Returns the same paged Team.NearBy list as searchNew and nearby, but filters by region ids
     * instead of coordinates.
     */
    @GET("/wm-app-web/team/search")
    fun search(
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int,
            @Query("key_word") keyWord: String,
            @Query("sort") sort: TeamSearchSort,
            @Query("province_id") provinceId: String,
            @Query("city_id") cityId:String,
            @Query("district_id") districtId: String


                         ): Call<Resp<OfficialEventList<Team.NearBy>>>

    /**
     * Unlike search, the filter is a ConditionRequestBean serialized into the body, and the
     * results are parsed as SearchTeamBean.
     */
    @POST("/wm-app-web/team/search/new")
    fun searchTeam(
            @Body bean: ConditionRequestBean
    ): Call<Resp<OfficialEventList<SearchTeamBean>>>

    @GET("/wm-app-web/activity/querysignupuser")
    fun getEventMemberList(
        @Query("team_id") team_id: Int,
        @Query("team_activity_id") team_activity_id: Int,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("show_type") show_type: Int,
    ): Call<Resp<OfficialEventList<Manager>>>

    @GET("/wm-app-web/activity/querysignupworkers")
    fun getEventPersonnels(
        @Query("team_id") team_id: Int,
        @Query("team_activity_id") team_activity_id: Int,
    ): Call<Resp<List<Manager>>>


    @POST("/wm-app-web/activity/updsignuprole")
    fun setTeamPersonnnel(
        @Body body: TeamEventPersonnel
    ): Call<Resp<Team.Evict>>

    /**
     * The argument is named team_id in Kotlin, but it is sent as the user_id query parameter, the
     * same key that removeManager uses.
     */
    @GET("/wm-app-web/auth/setupadmin")
    fun setAdmin(
        @Query("user_id") team_id: Int
    ): Call<Resp<Team.Evict>>

    @GET("/wm-app-web/auth/removeadmin")
    fun removeManager(
        @Query("user_id") user_id: Int
    ): Call<Resp<Team.Evict>>

    @POST("/wm-app-web/team/modifyposition")
    fun modifyTeamPoint(
        @Body body: RequestBody
    ): Call<Resp<Team.Evict>>

    @GET("/wm-app-web/team/kicknew")
    fun kickNew(
        @Query("member_ids") member_ids: String
    ): Call<Resp<Team.Evict>>

    /**
     * Both ids fill the path, giving for example /wm-app-web/team/12/1/new. The version query has
     * a default, so callers that omit it still send it.
     */
    @GET("/wm-app-web/team/{team_id}/{type}/new")
    fun getTeamDetails(
            @Path("team_id") id: Int,
            @Path("type") type: Int,
            @Query("version") version:String = "2.13.4"
    ): Call<Resp<Team.Details>>

    @GET("/wm-app-web/team/medalslist")
    fun getTeamMedals(
        @Query("team_id") team_id:Int?
    ): Call<Resp<TeamMedals>>

    /**
     * Any region id that is null is left out, so passing only a province id sends just
     * province_id. The week and year variants take the same arguments.
     */
    @GET("/wm-run-web/wmapp/rank/teamMonthRank")
    fun getCountryMonthRank(
            @Query("province_id") province_id:Int?,
            @Query("city_id") city_id :Int?,
            @Query("district_id") district_id :Int?
    ): Call<Resp<CountryRank>>

    @GET("/wm-run-web/wmapp/rank/teamWeekRank")
    fun getCountryWeekRank(
            @Query("province_id") province_id:Int?,
            @Query("city_id") city_id :Int?,
            @Query("district_id") district_id :Int?
    ): Call<Resp<CountryRank>>

    @GET("/wm-run-web/wmapp/rank/teamYearRank")
    fun getCountryYearRank(
            @Query("province_id") province_id:Int?,
            @Query("city_id") city_id :Int?,
            @Query("district_id") district_id :Int?
    ): Call<Resp<CountryRank>>

    /**
     * The first argument is named province_id, but it is sent as team_id.
     */
    @GET("/wm-run-web/wmapp/rank/teamUserRank")
    fun getTeamRank(
            @Query("team_id") province_id:Int,
            @Query("type") type :Int,
            @Query("pageNum") pageNum :Int,
            @Query("pageSize") pageSize :Int
    ): Call<Resp<TeamRank>>

    @GET("/wm-app-web/team/{id}/members/new")
    fun membersNew(
            @Path("id") id: String,
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int,
            @Query("key_word") key_word: String
    ): Call<Resp<OfficialEventList<Member>>>

    /**
     * Uses the same path as membersNew and adds version and sorting parameters. The entries are
     * parsed as TeamMemberNew instead of Member.
     */
    @GET("/wm-app-web/team/{id}/members/new")
    fun membersNewV2(
            @Path("id") id: String,
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int,
            @Query("key_word") key_word: String,
            @Query("version") version: Int,
            @Query("sort_type") sort_type: Int,
            @Query("sort_state") sort_state: Int
    ): Call<Resp<OfficialEventList<TeamMemberNew>>>

    @GET("/wm-app-web/team/{id}/members")
    fun members(
            @Path("id") id: String,
            @Query("pageNum") pageNum: Int,
            @Query("pageSize") pageSize: Int,
            @Query("key_word") key_word: String,
            @Query("sort") sort: String
    ): Call<Resp<OfficialEventList<Member>>>

    @GET("/wm-app-web/teammember/{id}")
    fun memberInfo(
            @Path("id") id: String
    ): Call<Resp<Member>>

    /**
     * Retrofit sends an enum query value through toString, which is the constant name.
     * TeamSearchSort.total_mileage therefore goes out as sort=total_mileage, and renaming a
     * constant changes what the server receives.
     */
    enum class TeamSearchSort { synthetical_value, total_mileage, member_num }

    @GET("/wm-app-web/team/quit")
    fun quitTeam(): Call<Resp<Team.Evict>>

    /**
     * This POST carries member_id in the URL query and has no body fields.
     */
    @POST("/wm-app-web/team/kick")
    fun evict(
            @Query("member_id") member_id: String
    ): Call<Resp<Team.Evict>>


    @GET("/wm-run-web/wmapp/user/shareInvite")
    fun getSqcodeUrl(@Query("type") type: String): Call<Resp<Resp.SqCodeUrl>>

}
