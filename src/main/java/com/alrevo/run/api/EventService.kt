/*
 * Declares the Retrofit endpoints for relay events: listing them, creating one, updating or
 * fetching one by its code, and joining one. Each method returns an unexecuted Call whose body is
 * wrapped in Resp. The create and update calls send form-encoded fields.
 */
package com.alrevo.run.api

import com.alrevo.run.model.ChatEvent
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface EventService {
    @GET("/api/v1/relay_events/list")
    fun chatEvent(): Call<Resp<Array<ChatEvent>>>

    @FormUrlEncoded
    @POST("/api/v1/relay_events")
    fun chatEventCreate(@Field("title") title: String, @Field("description") dec: String, @Field("days") day: String): Call<Resp<String>>

    /**
     * Update takes the event code in the path but sends no title, so only description and days can
     * change.
     */
    @FormUrlEncoded
    @POST("/api/v1/relay_events/{code}")
    fun chatEventUpdate(@Path("code") code: String, @Field("description") dec: String, @Field("days") day: String): Call<Resp<String>>

    @GET("/api/v1/relay_events/{code}")
    fun chatEventDetail(@Path("code") code: String): Call<Resp<ChatEvent>>

    @POST("/api/v1/relay_events/{code}/join")
    fun chatEventJoin(@Path("code") code: String): Call<Resp<String>>
}
