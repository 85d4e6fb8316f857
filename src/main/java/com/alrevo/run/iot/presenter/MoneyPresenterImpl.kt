/*
 * Loads money info for the view and uses the cached result to choose between returning to the run
 * tab and opening the shoe list. A successful loadMoneyInfo stores the bean in moneyInfo.
 * checkBinding and onTipRequest read that stored bean. When checkBinding sends the user off to
 * bind a shoe it sets pendingBind, and the next onResume clears the flag and reloads so the new
 * binding count is seen.
 */
package com.alrevo.run.iot.presenter

import android.content.Intent
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.iot.contract.MoneyContract.MoneyPresenter
import com.alrevo.run.iot.contract.MoneyContract.MoneyView
import com.alrevo.run.iot.model.IotMoneyInfoBean
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MoneyPresenterImpl(mView: MoneyView, mApi: ServiceGenerator) :
    MoneyPresenter {

    private val view: MoneyView
    private val api: ServiceGenerator
    /**
     * Null until the first successful load and never cleared afterwards, so a later failed reload
     * keeps the older data.
     */
    private var moneyInfo: IotMoneyInfoBean? = null
    /**
     * True only between opening the shoe list and the next onResume, so only one reload happens
     * per trip.
     */
    private var pendingBind = false

    init {
        this.view = mView
        this.api = mApi

        view.onSuccess(this)
        init()
    }

    private fun init() {
    }

    override fun loadMoneyInfo() {
        api.ioTShoesService.toGetIotMoneyInfo()
            .enqueue(object : Callback<Resp<IotMoneyInfoBean>> {

                override fun onResponse(
                    call: Call<Resp<IotMoneyInfoBean>>?,
                    response: Response<Resp<IotMoneyInfoBean>>?
                ) {
                    // Success needs HTTP 200 and a body code of 1; anything else goes to
                    // onResponse3 with the raw body, which Retrofit leaves null for unsuccessful
                    // responses.
                    if (response!!.isSuccessful && response.code() == 200 &&
                        response.body()!!.code == 1
                    ) {
                        val data = response.body()!!.data!!
                        moneyInfo = data
                        view.showMoneyInfo(data)
                    } else {
                        view.onResponse3(0, response.body())
                    }
                }

                override fun onFailure(call: Call<Resp<IotMoneyInfoBean>>?, t: Throwable?) {
                    // A network failure passes an empty Resp, so the view handles it on the same
                    // path as a rejected response.
                    view.onResponse3(0, Resp<IotMoneyInfoBean>())
                }
            })
    }

    override fun checkBinding() {
        val data = moneyInfo ?: return
        if (data.shoe_binded > 0) {
            view.backToRunTab()
        } else {
            pendingBind = true
            view.openShoeList()
        }
    }

    override fun onTipRequest() {
        val data = moneyInfo ?: return
        // With no shoe bound the tip request is silently ignored.
        if (data.shoe_binded > 0) {
            view.showTip(data.tip)
        }
    }

    override fun onResume() {
        if (pendingBind) {
            pendingBind = false
            loadMoneyInfo()
        }
    }

    override fun accept(intent: Intent) {
    }

}
