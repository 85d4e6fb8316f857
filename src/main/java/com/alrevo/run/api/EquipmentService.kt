/*
 * Declares the Retrofit endpoints for the full equipment catalog and for the user's own equipment,
 * filtered by a form id.
 */
package com.alrevo.run.api

import com.alrevo.run.model.EquipmentBean
import com.alrevo.run.model.EquipmentItemBean
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface EquipmentService {

    @GET("/wm-app-web/equip/list") //装备list
    fun getEquipmentList(): Call<Resp<EquipmentBean>>

    /**
     * The Kotlin parameter is equip_from_id, but the query key actually sent is equip_form_id.
     */
    @GET("/wm-app-web/equip/mylist") //我的装备list
    fun getMineEquipmentList(@Query("equip_form_id")equip_from_id:Int):Call<Resp<EquipmentItemBean>>
}
