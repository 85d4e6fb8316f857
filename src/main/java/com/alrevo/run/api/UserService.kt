/*
 * Declares the Retrofit endpoints for the user account: SMS codes and sign-in, profile and
 * settings, third-party binding, medals, friends and moments, identity verification, the wallet
 * and withdrawals, points, tags, invitations and charm records. Paths fall under several prefixes,
 * such as /wm-run-web, /wm-app-web, /wm-news-web, /wm-newmall-web and older /api/v1 paths, and all
 * of them resolve against one base URL. Each method returns an unstarted Call.
 */
package com.alrevo.run.api

import com.alrevo.run.find.model.bean.Medals
import com.alrevo.run.mine.model.http.AuthInfoEntity
import com.alrevo.run.mine.model.http.AuthInfoState
import com.alrevo.run.mine.model.http.AuthStatusEntity
import com.alrevo.run.mine.model.http.IdentityCardEntity
import com.alrevo.run.mine.model.http.IdentityCardInfoEntity
import com.alrevo.run.mine.model.http.MineInviteEntity
import com.alrevo.run.mine.model.http.UserInfoEntity
import com.alrevo.run.mine.model.http.UserShareEntity
import com.alrevo.run.mine.model.http.UserTagsEntity
import com.alrevo.run.mine.model.http.WalletDetail
import com.alrevo.run.mine.model.http.WalletInfo
import com.alrevo.run.mine.model.http.WalletRecordAll
import com.alrevo.run.mine.model.http.WithdrawalInfo
import com.alrevo.run.mine.model.http.WithdrawalMoney
import com.alrevo.run.model.Achieve
import com.alrevo.run.model.AddFriends
import com.alrevo.run.model.CharmInfoBean
import com.alrevo.run.model.CharmRecordDataBean
import com.alrevo.run.model.IntegralList
import com.alrevo.run.model.Member
import com.alrevo.run.model.Moment
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.model.User
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Both validCode overloads hit the same path, and Kotlin chooses one by argument count. The
 * two-argument form sends only phone and code_type and parses the reply as Resp.LoginCode.
 */
interface UserService {

    /**
     * 短信验证码接口
     */
    @GET("/wm-run-web/open/validCode")
    fun validCode(
        @Query("phone") phone: String,
        @Query("code_type") type: Int,
        @Query("timestamp") timestamp: Long,
        @Query("sign") sign: String
    ): Call<Resp<Resp.VerificationCode>>

    // The older sign-in screens ask for the code without a signature.
    @GET("/wm-run-web/open/validCode")
    fun validCode(@Query("phone") phone: String, @Query("code_type") type: Int): Call<Resp<Resp.LoginCode>>


    /**
     * Although this is a POST, each map entry is appended to the URL as a query parameter rather
     * than sent in the body. A null key or value makes Retrofit throw when it builds the request.
     */
    @POST("/wm-run-web/wmapp/user/updateUserInfo")
    fun updateProfile(@QueryMap map: Map<String, String>): Call<Resp<User>>

    /**
     * 手机验证码登录
     */
    @FormUrlEncoded
    @POST("/wm-run-web/open/signIn")
    fun signIn(
        @Field("phone") phone: String,
        @Field("valid_code") valid_code: String,
        @Field("third_party_id") third_party_id: String
    ): Call<Resp<User>>

    /**
     * The setting body is a caller-built RequestBody and is sent unchanged. getUserSet returns the
     * same Resp.UserSetting shape.
     */
    @POST("/wm-run-web/wmapp/user/saveUserSetting")
    fun saveUserSet(@Body body: RequestBody): Call<Resp<Resp.UserSetting>>

    @GET("/wm-run-web/wmapp/user/getUserSetting")
    fun getUserSet(): Call<Resp<Resp.UserSetting>>


    @GET("/wm-run-web/wmapp/user/profile")
    fun profile(): Call<Resp<User>>

    @GET("/wm-run-web/wmapp/user/myUserinfo")
    fun mineInfo(): Call<Resp<UserInfoEntity>>

    /**
     * The doubled slash after wmapp is kept as written, as in the charm and background paths
     * below. lat and lon are sent in Double toString form, for example lat=30.5.
     */
    @GET("/wm-run-web/wmapp//user/otherUserinfo")
    fun userInfo(@Query("user_id") user_id: Int, @Query("lat") lat: Double, @Query("lon") lon: Double): Call<Resp<UserInfoEntity>>

    @GET("/wm-run-web/wmapp/user/monthIntegral")
    fun score(): Call<Resp<User.Content>>

    @GET("/wm-news-web/social/list")
    fun social(): Call<Resp<User.Content>>

    /**
     * 绑定第三方账号
     */
    @POST("/wm-run-web/wmapp/user/bindThirdParty")
    @FormUrlEncoded
    fun bind(
        @Field("access_token") access_token: String,
        @Field("open_id") openid: String,
        @Field("provider") provider: String
    ): Call<Resp<User>>

    /**
     * Unlike bind, this /api/v1 path sends no provider field. Both calls return the updated User.
     */
    @FormUrlEncoded
    @POST("/api/v1/users/profile/wxbind")
    fun profileWXBind(
        @Field("access_token") access_token: String,
        @Field("open_id") openid: String
    ): Call<Resp<User>>

    @GET("/api/v1/users/medals")
    fun achieve(): Call<Resp<Array<Achieve>>>

    @GET("/wm-run-web/wmapp/user/queryUserMedalsV2")
    fun honour(@Query("type") type: Int): Call<Resp<Medals>>

    @GET("/wm-app-web/team/team")
    fun team(): Call<Resp<Team.Details>>

    
    @FormUrlEncoded
    @POST("/api/v1/users/avatar")
    fun uploadAvatar(
            @Field("avatar") avatar: String
    ): Call<Resp<User.Avatar>>

    @GET("/wm-news-web/moment/home")
    fun moments(
            @Query("page") page: Int
    ): Call<Resp<OfficialEventList<Moment>>>

    @GET("/wm-app-web/friend/search")
    fun addFriends(
            @Query("phone") phone: String
    ): Call<Resp<AddFriends>>

    /**
     * Paging uses pageNum alone, and no page size is sent.
     */
    @GET("/wm-app-web/friend/list")
    fun friends(
            @Query("key_word") key: String,
            @Query("sort") sort: String,
            @Query("pageNum") page: Int
    ): Call<Resp<OfficialEventList<Member>>>

    @GET("/wm-app-web/friend/{id}")
    fun friendInfo(@Path("id") id: String): Call<Resp<Member>>

    //认证上传
    @GET("/wm-newmall-web/wmapp/account/idAuthState")
    fun getAuthState(): Call<Resp<AuthStatusEntity>>

    /**
     * The converter serializes the IdentityCardEntity into the body, and the reply carries
     * IdentityCardInfoEntity. authInfo, by contrast, returns only an AuthInfoState.
     */
    @POST("/wm-newmall-web/wmapp/account/idImageAuth")
    fun uploadIdentityCard(@Body entity: IdentityCardEntity): Call<Resp<IdentityCardInfoEntity>>

    @POST("/wm-newmall-web/wmapp/account/idAuth")
    fun authInfo(@Body entity: AuthInfoEntity): Call<Resp<AuthInfoState>>


    @GET("/wm-newmall-web/wmapp/account/info")
    fun getAccountInfo(): Call<Resp<WalletInfo>>

    /**
     * All five arguments are required queries, so asking for page 1 of 20 entries sends year,
     * month, page_num=1, page_size=20 and type together.
     */
    @GET("/wm-newmall-web/wmapp/account/list")
    fun getAccountList(@Query("year") year: Int,@Query("month") month: Int,@Query("page_num") page_num:Int,@Query("page_size") page_size:Int,@Query("type") type:Int)
            :Call<Resp<OfficialEventList<WalletDetail>>>

    @GET("/wm-newmall-web/wmapp/account/months")
    fun getWalletRecord(): Call<Resp<ArrayList<WalletRecordAll>>>

    @GET("/wm-newmall-web/wmapp/account/drawingsdetail")
    fun getWithdrawalInfo(): Call<Resp<WithdrawalInfo>>

    /**
     * All three values, including the SMS code, travel as URL query parameters on this GET.
     */
    @GET("/wm-newmall-web/wmapp/account/submit")
    fun withdrawal(@Query("valid_code") valid_code:String,@Query("phone") phone:String,@Query("drawings_id") drawings_id:Int): Call<Resp<WithdrawalMoney>>

    /**
     * Form-encoded: money is sent as an integer and profit_money in Double toString form, for
     * example money=100&profit_money=1.5.
     */
    @FormUrlEncoded
    @POST("/wm-newmall-web/wmapp/account/drawings")
    fun confirmMoney(@Field("money") money:Int,@Field("profit_money") profit_money: Double): Call<Resp<WithdrawalMoney>>

    @GET("/wm-run-web/wmapp/user/integralList")
    fun getIntegral(@Query("pageNum") pageNum:Int,@Query("pageSize") pageSize:Int,@Query("type") type:Int): Call<Resp<IntegralList>>

    @GET("/wm-news-web/wmapp/news/impress/impresslist")
    fun getUserTags(): Call<Resp<UserTagsEntity>>

    /**
     * A single impresses field carries the whole selection as one string, and the reply is a list
     * of strings.
     */
    @FormUrlEncoded
    @POST("/wm-news-web/wmapp/news/impress/addimpress")
    fun setShowTags(@Field("impresses") impresses: String): Call<Resp<ArrayList<String>>>

    /**
     * Kotlin supplies type=android when the caller passes nothing.
     */
    @GET("/wm-run-web/wmapp/user/shareInviteUser")
    fun getShareInfo(@Query("type") type: String = "android"): Call<Resp<UserShareEntity>>

    @GET("/wm-run-web/wmapp/user/inviteInfo")
    fun getInviteInfo(@Query("pages") pages: Int,@Query("page_size") page_size:Int): Call<Resp<MineInviteEntity>>

    /**
     * Each map entry becomes one form field. A null map, key or value makes Retrofit throw when it
     * builds the request.
     */
    @FormUrlEncoded
    @POST("/wm-run-web/wmapp/user/ouserwxbind")
    fun wxbind(@FieldMap map: Map<String, String>):Call<Resp<User>>

    /**
     * Results are paged by pages and page_size within the given year and month, using the same
     * keys as the run record summary.
     */
    @GET("/wm-run-web/wmapp//user/getCharmLogList")
    fun getCharmList(
            @Query("year") year:Int,
            @Query("month") month: Int,
            @Query("pages") pages: Int,
            @Query("page_size") page_size: Int
    ):Call<Resp<OfficialEventList<CharmRecordDataBean>>>

    @GET("/wm-run-web/wmapp//user/getCharmToday")
    fun getMineCharmInfo():Call<Resp<CharmInfoBean>>

    @GET("/wm-run-web/wmapp//user/defaultBg")
    fun getOfficialBg():Call<Resp<ArrayList<String>>>

}
