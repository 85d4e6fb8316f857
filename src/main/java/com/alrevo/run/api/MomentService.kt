/*
 * Declares endpoints for moments: feeds, posting, replies, praise, reporting and upload signing.
 * Six methods post to the same /wm-news-web/moment/create path and differ only in the body class
 * the converter serializes, so the JSON sent depends on which model the caller builds. Paged feeds
 * take pageNum and pageSize, while GetUserTimeLine takes a single page value. Every method returns
 * a non-null Call.
 */
package com.alrevo.run.api

import com.alrevo.run.mine.model.http.DynamicEntity
import com.alrevo.run.model.FansBean
import com.alrevo.run.model.Moment
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Photo
import com.alrevo.run.model.Resp
import com.alrevo.run.model.moment.Praises
import com.alrevo.run.model.moment.Replies
import com.alrevo.run.model.moment.TimeLine
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 *  动态相关
 * */
interface MomentService {

    /**
     * 获取个人动态
     */
    @GET("/wm-news-web/moment/listv2")
    fun getUserDynamic(@Query("pageNum") pageNum: Int,
                       @Query("pageSize") pageSize: Int,
                       @Query("user_id") user_id: Int):
            Call<Resp<OfficialEventList<Moment>>>

    /**
     * This GET sends type and value as query parameters, and the reply is parsed as
     * Moment.UploadImageResult.
     */
    @GET("/wm-news-web/upyun/sign")
    fun GetImageUpload(@Query("type") type: String,@Query("value") value: String
    ): Call<Resp<Moment.UploadImageResult>>

    /**
     * The Retrofit converter serializes the Photo.photo object as the JSON body.
     */
    @POST("/wm-news-web/moment/create")
    fun SendMoments(@Body photo: Photo.photo
    ): Call<Resp<Moment>>

    /**
     * The JSON body is shaped by Photo.Event instead.
     */
    @POST("/wm-news-web/moment/create")
    fun SendEventMoments(@Body event: Photo.Event
    ): Call<Resp<Moment>>

    /**
     * The JSON body is shaped by Photo.remessage.
     */
    @POST("/wm-news-web/moment/create")
    fun SendReMoments(@Body photo: Photo.remessage
    ): Call<Resp<Moment>>

    /**
     * The JSON body is shaped by Photo.News.
     */
    @POST("/wm-news-web/moment/create")
    fun SendNewsMoments(@Body event: Photo.News
                        ): Call<Resp<Moment>>

    /**
     * 跑步历程
     */
    @POST("/wm-news-web/moment/create")
    fun SendRunRecordMoments(@Body event: Photo.RunRecord
    ): Call<Resp<Moment>>

    /**
     * This call takes an Int id and queries the detailv2 path.
     */
    @GET("/wm-news-web/moment/detailv2")
    fun getDynamicDetail(@Query("id") id: Int):
            Call<Resp<Moment>>

    /**
     * This is form-encoded, and a null target_user_id is skipped, so only moment_id and content
     * are sent.
     */
    @FormUrlEncoded
    @POST("/wm-news-web/moment/reply")
    fun Replies(@Field("moment_id") momentId: Int,
                @Field("content") content: String,
                @Field("target_user_id") target_user_id: String?
    ): Call<Resp<Replies>>

    /**
     * The tm and sign values are passed through as given, and a null content_type is left out of
     * the form body.
     */
    @FormUrlEncoded
    @POST("/wm-news-web/moment/publish")
    fun PostOutsideShare(@Field("share_type") share_type: String,
                         @Field("tm") tm: String,
                         @Field("sign") sign: String,
                         @Field("content_type") content_type: Int?
    ): Call<Resp<String>>

    /**
     * This sends the same path and fields as Replies, so the two methods build identical requests.
     */
    @FormUrlEncoded
    @POST("/wm-news-web/moment/reply")
    fun replies(@Field("moment_id") moment_id: Int,
                @Field("content") content: String,
                @Field("target_user_id") target_user_id: String?
    ): Call<Resp<Replies>>

    /**
     * Removing a reply is a GET request with the reply id in the query string.
     */
    @GET("/wm-news-web/moment/delreply")
    fun delComment(@Query("id") id: Int): Call<Resp<Int>>


    /**
     * This is a form-encoded POST with moment_id; delPraises mirrors it on the delpraise path.
     */
    @FormUrlEncoded
    @POST("/wm-news-web/moment/praise")
    fun praises(@Field("moment_id") id: Int): Call<Resp<Praises>>

    /**
     * This uses the same form field as praises, and the reply is also parsed as Praises.
     */
    @FormUrlEncoded
    @POST("/wm-news-web/moment/delpraise")
    fun delPraises(@Field("moment_id") id: Int): Call<Resp<Praises>>

    /**
     * 跑者列表点击---我的动态
     */
    @GET("/wm-news-web/moment/homev2")
    fun getFriendsDynamic(@Query("pageNum") pageNum: Int,
                          @Query("pageSize") pageSize: Int,
                          @Query("type") type: Int):
            Call<Resp<OfficialEventList<Moment>>>


    /**
     * 发布动态
     */
    @POST("/wm-news-web/moment/create")
    fun publishDynamic(@Body entity: DynamicEntity): Call<Resp<Moment>>


    /**
     * This pages by a single page number plus a uuid, unlike the pageNum and pageSize feeds.
     */
    @GET("/wm-news-web/moment/list")
    fun GetUserTimeLine(@Query("page") page: Int,
                        @Query("uuid") uuid: String
                        ): Call<Resp<OfficialEventList<TimeLine>>>

    /**
     * This call takes a String id against the detail path, while getDynamicDetail takes an Int
     * against detailv2.
     */
    @GET("/wm-news-web/moment/detail")
    fun GetMomentDetail(@Query("id") id:String):
            Call<Resp<Moment>>

    /**
     * The Int id is written into the path, so 42 gives /wm-news-web/moment/del/42.
     */
    @DELETE("/wm-news-web/moment/del/{id}")
    fun deleteMoment(@Path("id") id:Int):
            Call<Resp<Moment.DeleleteResult>>

   /**
    * The Kotlin parameter named type is sent as the sort query value, not as type.
    */
   @GET("/wm-news-web/moment/dynamicTopics")
   fun getGambitDynamic(@Query("pageNum") pageNum: Int,
                        @Query("pageSize") pageSize: Int,
                        @Query("topic_id") topic_id: Int,
                        @Query("sort") type: Int):
           Call<Resp<OfficialEventList<Moment>>>

    /**
     * Reporting is a GET request; moment_id and type both travel in the query string.
     */
    @GET("/wm-news-web/moment/report")
    fun reportDynamic(@Query("moment_id") moment_id: Int,@Query("type") type: Int):
    Call<Resp<String>>

    /**
     * 点赞相关
     *
     */
    @GET("/wm-news-web/moment/praiseusers")
    fun praiseUsers(@Query("pageNum") pageNum: Int,
                       @Query("pageSize") pageSize: Int,
                       @Query("moment_id") moment_id: Int):
            Call<Resp<OfficialEventList<FansBean>>>
}
