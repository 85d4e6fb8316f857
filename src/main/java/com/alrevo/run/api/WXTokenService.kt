package com.alrevo.run.api

import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** WeChat sign-in: trades the code from WXEntryActivity for an access token (api.weixin.qq.com). */
interface WXTokenService {
    @GET("sns/oauth2/access_token")
    fun getAccessToken(@Query("appid") appId: String,
                       @Query("secret") secret: String,
                       @Query("code") code: String,
                       @Query("grant_type") grantType: String = "authorization_code"): Call<Resp.Token>
}
