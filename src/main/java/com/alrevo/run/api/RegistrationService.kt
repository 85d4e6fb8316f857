/*
 * Declares daily sign-in endpoints for home data, adding a sign-in, share data, monthly history
 * and gift claims. None of the paths has a leading slash, so they resolve under the base URL's
 * path.
 */
package com.alrevo.run.api

import com.alrevo.run.find.model.bean.RegistrationGift
import com.alrevo.run.find.model.bean.RegistrationHistory
import com.alrevo.run.find.model.bean.RegistrationHome
import com.alrevo.run.find.model.bean.RegistrationShare
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface RegistrationService {

    /**
     * The platform value defaults to android for Kotlin callers.
     */
    @GET("wm-news-web/wmapp/news/signin/home")
    fun registrationHome(
            @Query("height") height: Int,
            @Query("width") width: Int,
            @Query("platform") platform: String = "android"
    ): Call<Resp<RegistrationHome>>

    @GET("wm-news-web/wmapp/news/signin/add")
    fun addRegistration(): Call<Resp<Resp.SignResult>>


    @GET("wm-news-web/wmapp/news/signin/sharedata")
    fun registrationShare(): Call<Resp<RegistrationShare>>


    /**
     * A null year or month is omitted from the query.
     */
    @GET("wm-news-web/wmapp/news/signin/signin_log")
    fun registrationHistory(@Query("time_year") time_year: Int?,
                            @Query("time_month") time_month: Int?
    ): Call<Resp<ArrayList<RegistrationHistory>>>

    /**
     * The activity_code value defaults to B001 when a Kotlin caller leaves it out.
     */
    @GET("wm-news-web/wmapp/news/signin/giftbag")
    fun getGift(
            @Query("id") id: Int,
            @Query("activity_code") activity_code: String = "B001"
    ): Call<Resp<RegistrationGift>>
}
