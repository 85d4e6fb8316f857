/*
 * Declares the smart-shoe device endpoints for version checks, binding and unbinding, step-data
 * upload, renaming and the shoe-money balance and history. Device calls are keyed by the chip_id
 * string, which the bind, sync, rename and unbind requests all carry. Most methods return a
 * nullable Call; checkShoesVersion, toGetIotMoneyInfo and toGetDetailList return non-null ones.
 * Binding passes force as an Int query value. Step upload sends its detail string, step count and
 * first and last point times as form fields.
 */
package com.alrevo.run.api

import com.alrevo.run.iot.model.BindRebackBean
import com.alrevo.run.iot.model.IotMoneyDetailBean
import com.alrevo.run.iot.model.IotMoneyInfoBean
import com.alrevo.run.iot.model.IotShoesType
import com.alrevo.run.iot.model.IotSyncLastTimeBean
import com.alrevo.run.iot.model.IotVersionBean
import com.alrevo.run.iot.model.WMBleDevice
import com.alrevo.run.model.Resp
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 *  智能鞋 设备相关
 * */
interface IoTShoesService {
    /**
     * The version and build values go as separate integer query values, for example
     * version=2&build=15, alongside chip_id.
     */
    @GET("/wm-intelligentDevice-web/wmapp/intelligentDevice/shoeVersion")
    fun checkShoesVersion(@Query("chip_id") chipId: String,
                          @Query("version") version: Int,
                          @Query("build") build: Int):
            Call<Resp<IotVersionBean>>


    /**
     * This call is keyed only by chip_id, and its reply type is the same one syncToTheServer
     * returns.
     */
    @GET("/wm-intelligentDevice-web/wmapp/intelligentDevice/getLastPointTime")
    fun getTheLastSyncTime(@Query("chip_id") chipId: String):
            Call<Resp<IotSyncLastTimeBean>>?


    @POST("/wm-intelligentDevice-web/wmapp/intelligentDevice/bindShoe")
    fun bindDevice(@Query("chip_id") chipId: String,
                   @Query("chip_name") chipName: String,
                   @Query("version") version: Int,
                   @Query("build") build: Int,
                   @Query("force") force: Int):
            Call<Resp<BindRebackBean>>?


    @GET("/wm-intelligentDevice-web/wmapp/intelligentDevice/getShoeType")
    fun getTheShoesType():
            Call<Resp<List<IotShoesType>>>?


    @FormUrlEncoded
    @POST("/wm-intelligentDevice-web/wmapp/intelligentDevice/saveShoeRecord")
    fun syncToTheServer(@Field("chip_id") chipId: String,
                        @Field("step_detail") stepDetails: String,
                        @Field("step") step: Int,
                        @Field("first_point_time") firstPointTime: String,
                        @Field("last_point_time") lastPointTime: String):
            Call<Resp<IotSyncLastTimeBean>>?

    /**
     * 获取智能鞋列表
     */
    @GET("/wm-intelligentDevice-web/wmapp/intelligentDevice/getUserShoe")
    fun getShoes(): Call<Resp<List<WMBleDevice>>>?


    @POST("/wm-intelligentDevice-web/wmapp/intelligentDevice/unBindShoe")
    fun unBind(@Query("chip_id") chipId: String): Call<Resp<WMBleDevice>>?

    @GET("/wm-intelligentDevice-web/wmapp/shoeMoney/info")
    fun toGetIotMoneyInfo(): Call<Resp<IotMoneyInfoBean>>

    /**
     * Paging here uses snake_case page_num and page_size, unlike the pageNum and pageSize names
     * used in other services.
     */
    @GET("/wm-intelligentDevice-web/wmapp/shoeMoney/list")
    fun toGetDetailList(@Query("page_num") page_num: Int,
                        @Query("page_size") page_size: Int):
            Call<Resp<IotMoneyDetailBean>>

    /**
     * This POST sends both values in the query string with an empty body. The reply is converted
     * into an org.json JSONObject by whichever converter the Retrofit instance uses.
     */
    @POST("/wm-intelligentDevice-web/wmapp/intelligentDevice/updateShoeName")
    fun updataShoeName(@Query("chip_id") chipId: String, @Query("chip_name") chipName: String): Call<Resp<JSONObject>>?
}
