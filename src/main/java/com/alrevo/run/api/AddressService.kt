/*
 * Declares the Retrofit endpoints for the mall shipping-address book: listing, fetching by id,
 * adding, updating, deleting and choosing the default address. Add and update take a raw OkHttp
 * RequestBody, so the caller must serialize the address and pick the media type itself.
 */
package com.alrevo.run.api

import com.google.gson.JsonObject
import com.alrevo.run.model.AddressBean
import com.alrevo.run.model.Resp
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Every mutating call returns a loosely typed JsonObject payload, so callers read only the fields
 * they need.
 */
interface AddressService {

    /**
     * Returns the full list without paging.
     */
    @GET("/wm-newmall-web/wmapp/mall/address/list")
    fun getAddressList(): Call<Resp<List<AddressBean>>>

    /**
     * The id here is the same id used by deleteAddress and setDefaultAddress.
     */
    @GET("/wm-newmall-web/wmapp/mall/address/detail")
    fun getDetailAddressById(@Query("id") id: Int): Call<Resp<AddressBean>>

    /**
     * The body is sent as-is, so its format is whatever the caller encoded.
     */
    @POST("/wm-newmall-web/wmapp/mall/address/add")
    fun addAddress(@Body addressVO: RequestBody): Call<Resp<JsonObject>>

    /**
     * Same body form as addAddress. The address to change is identified inside the body, since no
     * id parameter is passed.
     */
    @POST("/wm-newmall-web/wmapp/mall/address/update")
    fun upDateAddress(@Body addressVO: RequestBody): Call<Resp<JsonObject>>

    /**
     * Fetches the current default, which setDefaultAddress changes.
     */
    @GET("/wm-newmall-web/wmapp/mall/address/getDefault")
    fun getDefaultAddress(): Call<Resp<AddressBean>>

    /**
     * Sent as an HTTP DELETE with the id as a query parameter, not in the body.
     */
    @DELETE("/wm-newmall-web/wmapp/mall/address/del")
    fun deleteAddress(@Query("id") id: Int): Call<Resp<JsonObject>>

    /**
     * Changes server state through a GET request with the id as a query parameter.
     */
    @GET("/wm-newmall-web/wmapp/mall/address/default")
    fun setDefaultAddress(@Query("id") id: Int): Call<Resp<JsonObject>>
}
