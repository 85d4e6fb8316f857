package com.alrevo.run.api

import com.alrevo.run.model.Resp
import com.alrevo.run.model.RespWxOrder
import com.alrevo.run.model.RespWxPayResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface WXPayService {

    /**
     * trade_type is sent as 2 unless the caller passes another value; all three go as query
     * parameters.
     */
    @GET("/wm-pay-web/pay/wxpay/getWxPreOrder")
    fun getWxOrder(@Query("order_no") order_no: String,
                      @Query("order_from") order_from: String,
                      @Query("trade_type") trade_type: (Int)= 2
    ): Call<Resp<RespWxOrder>>

    @GET("/wm-pay-web/pay/wxpay/getWxPreOrder")
    fun createWxOrder(@Query("order_no") order_no: String, @Query("order_from") order_from: String,
                      @Query("trade_type") trade_type: (Int)= 2): Call<Resp<RespWxOrder>>

    /**
     * Both calls identify the order by the same order_no and order_from pair.
     */
    @GET("/wm-pay-web/pay/wxpay/getWxPayResult")
    fun getWxPayResult(@Query("order_no") order_no: String,
                      @Query("order_from") order_from: String
    ): Call<Resp<RespWxPayResult>>
}
