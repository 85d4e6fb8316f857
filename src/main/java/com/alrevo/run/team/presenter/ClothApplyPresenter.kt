/*
 * Loads a team's clothing apply list, the user's default address and the apply action, and reports
 * each result to a TeamClothApplyContract.View2. Construction registers the presenter with the
 * view, reads the team id from the stored user, builds the list adapter, routes item clicks to
 * showClothApply and starts the first list load. Each request runs through a Retrofit callback and
 * reports to the view through numbered onResponse2 calls: -1 or 1 for the list, 3 for applying and
 * 4 for an address network failure.
 */
package com.alrevo.run.team.presenter

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.google.gson.JsonObject
import com.alrevo.run.adapter.ClothApplyAdapter
import com.alrevo.run.adapter.OnItemClickListener
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.AddressBean
import com.alrevo.run.model.ClothApplyBean
import com.alrevo.run.model.ClothApplyOutBean
import com.alrevo.run.model.Resp
import com.alrevo.run.team.contract.TeamClothApplyContract
import com.alrevo.run.util.PreferenceManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ClothApplyPresenter(private val view: TeamClothApplyContract.View2, private val api: ServiceGenerator)
    : TeamClothApplyContract.Presenter {

    /**
     * Assigned in init() before any request starts, so the callbacks can use it without a check.
     */
    private lateinit var adapter: ClothApplyAdapter
    /**
     * Stays 0 when the user has no team info or an empty team id. Integer.parseInt throws
     * NumberFormatException if the id is not numeric.
     */
    private var teamId: Int = 0

    /**
     * setPresenter runs before init(), so the view already holds this presenter when the adapter
     * is set and the first load begins.
     */
    init {
        view.setPresenter(this)
        init()

    }

    private fun init() {
        val team = PreferenceManager.getUser().team_info
        if (team != null && !TextUtils.isEmpty(team.id)) {
            teamId = Integer.parseInt(team!!.id)
        }
        adapter = ClothApplyAdapter()
        view.setAdapter(adapter)
        adapter.setItemClickListener(object : OnItemClickListener<ClothApplyBean> {
            override fun onItemClick(position: Int, bean: ClothApplyBean?, itemView: View?) {
                // The non-null assertion throws if the adapter reports a click with a null bean.
                this@ClothApplyPresenter.view.showClothApply(bean!!)
            }
        })
        loadClothApply()
    }

    /**
     * Signals the view through onError2 with code 0 before the request, then fills the adapter
     * from the server list.
     */
    override fun loadClothApply() {
        view.onError2(0, "加载")
        api.clothService.getTheApplyList(teamId).enqueue(object : Callback<Resp<ClothApplyOutBean>> {
            override fun onFailure(call: Call<Resp<ClothApplyOutBean>>?, t: Throwable?) {
                view.onResponse2(0, Resp<Any>())
                view.onWarning(0, "失败")
            }

            override fun onResponse(call: Call<Resp<ClothApplyOutBean>>?, response: Response<Resp<ClothApplyOutBean>>?) {
                view.onWarning(0, "接口成功")
                // A response that is not HTTP 200, or whose body is null or has a code other than
                // 1, falls through to onResponse2(-1, body), and that body may be null.
                if (response!!.isSuccessful && response.code() == 200) {
                    val bean = response.body()
                    if (bean != null && bean!!.code == 1) {
                        //成功标记
                        view.showContent()
                        adapter.clearItems()
                        // Throws inside the callback if data or applys is missing. The old items
                        // are already cleared by then.
                        val dataList = response.body()!!.data!!.applys
                        adapter.addItems(dataList!!)
                        // Only the first item sets the submit state. For example, if
                        // dataList[0].apply_state is 2, showSubmitState(true) is called, and if it
                        // is 1, showSubmitState(false) is called.
                        if (adapter.itemCount > 0) {
                            if (dataList!!.size > 0) {
                                if (dataList!![0].apply_state == 2) {
                                    view.showSubmitState(true)
                                } else {
                                    view.showSubmitState(false)
                                }
                            }
                        } else {
                            // An empty list is reported as code 1 with the full body.
                            view.onResponse2(1, response.body())
                        }
                        // Returns so that a handled list never reaches the -1 report below.
                        return
                    }
                }
                //失败返回
                view.onResponse2(-1, response.body())

            }
        })

    }

    override fun loadDefaultAddress() {
        // Code 1 shows the address only when data is non-null, and code 149929 opens the
        // add-address screen. Other codes and non-200 responses tell the view nothing. A network
        // failure reports code 4 with an empty Resp.
        api.addressService.getDefaultAddress().enqueue(object : Callback<Resp<AddressBean>> {
            override fun onFailure(call: Call<Resp<AddressBean>>?, t: Throwable?) {
                view.onResponse2(4, Resp<AddressBean>())
            }

            override fun onResponse(call: Call<Resp<AddressBean>>?, response: Response<Resp<AddressBean>>?) {
                if (response!!.isSuccessful && response.code() == 200) {
                    // Throws if a 200 response has no body.
                    val bean = response.body()!!
                    if (bean!!.code == 1) {
                        val addressBean = bean!!.data
                        if (addressBean != null) {
                            view.showAddress(addressBean)
                        }
                        return
                    } else if (bean!!.code == 149929) {
                        view.openAddAddress()

                    }
                }
            }
        })
    }

    override fun applyCloth(deliveryId: Int) {
        view.onError2(1, "申领")
        // On code 1, shows the server message and calls reloadClothApply. Any other response reports
        // with code 3, the same code used for a network failure.
        api.clothService.toApply(deliveryId).enqueue(object : Callback<Resp<JsonObject>> {
            override fun onFailure(call: Call<Resp<JsonObject>>?, t: Throwable?) {
                //申请
                view.onResponse2(3, Resp<JsonObject>())
            }

            override fun onResponse(call: Call<Resp<JsonObject>>?, response: Response<Resp<JsonObject>>?) {
                if (response!!.isSuccessful && response.code() == 200) {
                    val bean = response.body()!!
                    if (bean!!.code == 1) {
                        view.onWarning(1, response.body()!!.msg)
                        view.reloadClothApply()
                        return
                    }
                }
                // Clears the warning with code 0, then reports code 3.
                view.onWarning(0, "")
                view.onResponse2(3, response.body())

            }
        })
    }

    /**
     * Has an empty body, so the Intent is ignored.
     */
    override fun accept(intent: Intent) {

    }
}
