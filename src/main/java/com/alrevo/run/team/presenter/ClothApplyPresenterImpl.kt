/*
 * Drives the clothing-apply screen. accept takes a ClothApplyBean from the intent, shows it and
 * loads its detail. applyCloth submits a request; on success it rewrites the bean's batch_id,
 * apply_state and delivery_id, then reloads the detail. loadDetail queries with those three bean
 * fields and refills the ApplyUserAdapter created at construction. loadDefaultAddress runs
 * independently. applyBean is lateinit, so accept must run before applyCloth or loadDetail.
 */
package com.alrevo.run.team.presenter

import android.content.Intent
import android.os.Parcelable

import com.google.gson.JsonObject
import com.alrevo.run.adapter.ApplyUserAdapter
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.AddressBean
import com.alrevo.run.model.ClothApplyBean
import com.alrevo.run.model.ClothApplyDetailBean
import com.alrevo.run.model.Resp
import com.alrevo.run.team.contract.TeamCaptainContract

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The init block hands the presenter and a fresh adapter to the view during construction.
 */
class ClothApplyPresenterImpl(mView: TeamCaptainContract.View2, mApi: ServiceGenerator) : TeamCaptainContract.Presenter {


    /**
     * The address is shown only when code is 1 and data is non-null. Code 149929 triggers
     * openAddAddress. Failures and other codes are silently ignored.
     */
    override fun loadDefaultAddress() {
        api.addressService.getDefaultAddress().enqueue(object : Callback<Resp<AddressBean>> {
            override fun onResponse(call: Call<Resp<AddressBean>>, response: Response<Resp<AddressBean>>) {
                if (response.isSuccessful && response.code() == 200) {
                    if (response.body()!!.code == 1) {
                        if (response.body()!!.data != null) {
                            val addressBean = response.body()!!.data!!
                            view.showAddress(addressBean)
                        }
                    } else {
                        if (response.body()!!.code == 149929) {
                            view.openAddAddress()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<Resp<AddressBean>>, t: Throwable) {

            }
        })

    }

    override fun accept(intent: Intent) {
        // The intent must carry a ClothApplyBean under first_value; a missing extra or a different
        // type makes the cast throw.
        applyBean = intent.getParcelableExtra<Parcelable>("first_value") as ClothApplyBean
        view.showClothApply(applyBean)
        loadDetail()
    }



    override fun applyCloth(deliveryId: Int) {
        view.onError2(1, "申领")
        api.clothService.toApply(deliveryId).enqueue(object : Callback<Resp<JsonObject>> {
            override fun onFailure(call: Call<Resp<JsonObject>>, t: Throwable) {
                view.onResponse2(3, Resp<Any>())
                view.onWarning(0, "请求失败")
            }

            override fun onResponse(call: Call<Resp<JsonObject>>, response: Response<Resp<JsonObject>>) {
                // The bean is updated before loadDetail runs because the detail query reads
                // delivery_id, apply_state and batch_id from it. After a successful apply, the
                // bean is in state 0 with the new batch, and the result is marked OK for the
                // caller.
                if (response.isSuccessful && response.code() == 200 && response.body()!!.code == 1) {
                    view.onWarning(1, response.body()!!.msg)
                    val data = response.body()!!.data

                    // The new batch id is taken from the "batch_id" field of the response data.
                    val id1 = data!!.get("batch_id")

                    val id = id1.asInt
                    view.setResultOk()
                    applyBean.batch_id = id
                    applyBean.apply_state = 0
                    applyBean.delivery_id = deliveryId
                    view.showClothApply(applyBean)

                    loadDetail()
                } else {
                    view.onWarning(0, "")
                    view.onResponse2(3, response.body())
                }


            }
        })
    }

    fun loadDetail() {
        view.onError2(0, "开始加载页面")
        // The query always uses the current applyBean fields, so a call after applyCloth fetches
        // the newly created batch.
        api.clothService.getApplyDetail(applyBean!!.delivery_id, applyBean!!.apply_state, applyBean!!.batch_id).enqueue(object : Callback<Resp<ClothApplyDetailBean>> {
            override fun onFailure(call: Call<Resp<ClothApplyDetailBean>>, t: Throwable) {
                view.onResponse2(0, Resp<Any>())
                view.onWarning(0, "请求失败")
            }

            override fun onResponse(call: Call<Resp<ClothApplyDetailBean>>, response: Response<Resp<ClothApplyDetailBean>>) {
                if (response.isSuccessful && response.code() == 200 && response.body()!!.code == 1) {
                    val data = response.body()?.data
                    // The adapter is cleared before adding items, so repeated loads, such as the
                    // one after applyCloth, replace the list instead of appending to it.
                    adapter.clearItems()
                    // The captain section is shown for every apply_state except 2, and receives
                    // the state so the view can present it.
                    if (applyBean!!.apply_state != 2) {
                        view.showCaptain(applyBean!!.apply_state, data!!.capatin)
                    }
                    adapter.addItems(data!!.apply_users)
                    view.onWarning(0, "请求成功")
                } else {
                    view.onWarning(0, "请求失败")
                    view.onResponse2(0, response.body())
                }
            }
        })
    }

    /**
     * Runs only once, from init, so the same adapter instance stays bound to the view for the
     * presenter's lifetime.
     */
    private fun initAdapter() {
        adapter = ApplyUserAdapter()
        view.setAdapter(adapter)
    }

    private val view = mView
    private val api = mApi
    /**
     * view and api are declared above, so they are already assigned when this block uses them; the
     * lateinit adapter is set here, while applyBean waits for accept.
     */
    init {
        view.setPresenter(this)
        initAdapter()
    }
    private lateinit var applyBean: ClothApplyBean
    private lateinit var adapter: ApplyUserAdapter


}
