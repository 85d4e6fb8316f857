/*
 * Sends four kinds of request (save, cancel, payment order, reward) and reports each result to a
 * SaveApplyContract.View2. Each public method starts one asynchronous Retrofit call. Its callback
 * sorts the reply into a request failure, a rejected body, or success with data, then calls the
 * matching view method. The presenter keeps no state besides the view and the api reference, so
 * the methods can be called in any order and their calls may overlap.
 */
package com.alrevo.run.mine.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.SaveApplyContract
import com.alrevo.run.model.Resp
import com.alrevo.run.model.RespWxOrder
import com.alrevo.run.model.SaveApplayInfo
import com.alrevo.run.model.SaveApplayInfoSucc
import com.alrevo.run.model.UnionApplayReward

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ApplyPresenter(
        private var view: SaveApplyContract.View2) : SaveApplyContract.Presenter {
    /**
     * This holds the ServiceGenerator object itself. Each method calls a service getter on it at
     * the moment the request is made.
     */
    private val api = ServiceGenerator

    init {
        // Because the presenter registers in init, the view is linked to it before any request
        // method can run.
        view.setPresenter(this)
    }

    /**
     * Transport failure, a non-2xx status or a null body call showRequestFailed. A code other than
     * 1, or null data, passes the body to showErrorDialog.
     */
    fun saveApplyInfo(saveApplyInfo: SaveApplayInfo) {
        api.getClothService().saveApplyInfo(saveApplyInfo).enqueue(object : Callback<Resp<SaveApplayInfoSucc>> {
            override fun onFailure(call: Call<Resp<SaveApplayInfoSucc>>?,t: Throwable?) {
                view?.showRequestFailed()
            }

            override fun onResponse(call: Call<Resp<SaveApplayInfoSucc>>?,response: Response<Resp<SaveApplayInfoSucc>>?) {
                // The checks run in a fixed order: transport and HTTP problems first, then the
                // body's code and data. For example, a 500 reply goes to showRequestFailed, while
                // a 200 reply whose body has code 0 goes to showErrorDialog.
                if (response == null || !response.isSuccessful || response.body() == null) {
                    view?.showRequestFailed()
                    return
                }
                if (response.body()?.code != 1 || response.body()?.data == null) {
                    // The !! cannot fail here, because the check above already returned on a null
                    // body.
                    view?.showErrorDialog(response.body()!!)
                    return
                }

                response.body()?.data?.let {
                    view?.showSaveApplySuccess(it)
                }
            }
        })

    }




    /**
     * Takes no arguments. Only code 1 with non-null data reaches showApplyCancelled.
     */
    fun cancelApply() {
        // modifyApply is sent with no arguments, and a successful reply carries a
        // Resp.TeamActionUserId for the view.
        api.getClothService().modifyApply().enqueue(object : Callback<Resp<Resp.TeamActionUserId>> {

            override fun onFailure(call: Call<Resp<Resp.TeamActionUserId>>?,t: Throwable?) {
                view?.showRequestFailed()
            }


            override fun onResponse(call: Call<Resp<Resp.TeamActionUserId>>?,response: Response<Resp<Resp.TeamActionUserId>>?) {
                if (response == null || !response.isSuccessful || response.body() == null) {
                    view?.showRequestFailed()
                    return
                }
                if (response.body()?.code != 1 || response.body()?.data == null) {
                    view?.showErrorDialog(response.body()!!)
                    return
                }

                response.body()?.data?.let {
                    view?.showApplyCancelled(it)
                }
            }
        })
    }


  /**
   * The second argument is always "uniform" for orders created here. Failures call
   * showWxOrderFailed, and a rejected body goes to showSaveApplyFailure rather than showErrorDialog.
   */
  fun  createWxOrder(order_no:String) {
      // order_no is passed through unchanged, paired with the fixed second argument.
      api.getWXPayService().createWxOrder(order_no,"uniform").enqueue(object : Callback<Resp<RespWxOrder>> {
            override fun onFailure(call: Call<Resp<RespWxOrder>>?,t: Throwable?) {
                view?.showWxOrderFailed()
            }

            override fun onResponse(call: Call<Resp<RespWxOrder>>?,response: Response<Resp<RespWxOrder>>?) {
                if (response == null || !response.isSuccessful || response.body() == null) {
                    view?.showWxOrderFailed()
                    return
                }
                if (response.body()?.code != 1 || response.body()?.data == null) {
                    view?.showSaveApplyFailure(response.body()!!)
                    return
                }

                response.body()?.data?.let {
                    view.showWxOrder(it)
                }
            }
        })
    }

    /**
     * Unlike the other methods, a transport failure, a non-2xx status or a null body ends silently
     * with no view call. A code other than 1, null data or null myPrizes still opens
     * showErrorDialog.
     */
    fun loadReward() {
        api.getClothService().getReward().enqueue(object : Callback<Resp<UnionApplayReward>> {
            override fun onFailure(call: Call<Resp<UnionApplayReward>>?, t: Throwable?) {
                // 请求失败时不做提示
            }
            override fun onResponse(call: Call<Resp<UnionApplayReward>>?, response: Response<Resp<UnionApplayReward>>?) {
                if (response == null || !response.isSuccessful || response.body() == null) {
                    return
                }
                if (response.body()?.code != 1 || response.body()?.data == null || response.body()!!.data!!.myPrizes == null) {
                    view?.showErrorDialog(response.body()!!)
                    return
                }

                // 没有奖品时不做处理
                if (response.body()!!.data!!.myPrizes.isNotEmpty()) {
                    // popupInfo is passed next to the prize list with no null check of its own.
                    view.showApplyRewards(response.body()!!.data!!.myPrizes,response.body()!!.data!!.popupInfo)
                }

            }
        })

    }



}
