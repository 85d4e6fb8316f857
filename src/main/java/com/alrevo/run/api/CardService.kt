/*
 * Declares the Retrofit endpoints for reading the user's card and binding a card by its card_id
 * and card_no. Binding is sent as a GET with both values in the query string.
 */
package com.alrevo.run.api

import com.alrevo.run.mine.model.event.BindCardResult
import com.alrevo.run.mine.model.http.CardInfo
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * bindCard's card_no is a String, so any leading zeros are kept exactly as the caller supplies
 * them.
 */
interface CardService {
    /**
     * 查询卡片信息
     */
    @GET("/wm-run-web/wmapp/cludcard/mycard")
    fun getCardMessage(): Call<Resp<CardInfo>>

    /**
     * 绑定卡片
     */
    @GET("/wm-run-web/wmapp/cludcard/band")
    fun bindCard(@Query("card_id") card_id: Int,
                 @Query("card_no") card_no: String): Call<Resp<BindCardResult>>

}
