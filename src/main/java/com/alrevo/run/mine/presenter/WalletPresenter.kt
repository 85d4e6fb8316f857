/*
 * Loads wallet data from the user service for a wallet view: the account summary, a page of
 * account records and the list of record months. The presenter registers itself with the view when
 * it is built. Each load method enqueues one asynchronous request and accepts a response only when
 * the HTTP status is 2xx and the body has code 1. Record pages carry a caller-supplied position
 * back through both the success and the error callbacks, which lets the view tie each answer to
 * the request that produced it.
 */
package com.alrevo.run.mine.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.mine.contract.WalletContract
import com.alrevo.run.mine.model.http.WalletDetail
import com.alrevo.run.mine.model.http.WalletInfo
import com.alrevo.run.mine.model.http.WalletRecordAll
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.util.CommonUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList

class WalletPresenter(private val view: WalletContract.View2) : WalletContract.Presenter {

    private val apiManager: ServiceGenerator = ServiceGenerator

    init {
        view.setPresenter(this)
    }

    override fun loadWallet() {
        apiManager
                .userService
                .getAccountInfo()
                .enqueue(object : Callback<Resp<WalletInfo>> {

                    override fun onFailure(call: Call<Resp<WalletInfo>>, t: Throwable) {
                        CommonUtils.logMessage("loadWalletInfo onFailure t = $t")
                        // Failures pass null, so showWalletError must accept a missing response.
                        view.showWalletError(null)
                    }

                    override fun onResponse(call: Call<Resp<WalletInfo>>, response: Response<Resp<WalletInfo>>) {
                        if (response.isSuccessful && response.body() != null) {
                            if (response.body()!!.code == 1) {
                                view.showWalletInfo(response.body()!!)
                                return
                            }
                        }
                        view.showWalletError(response.body())
                    }
                })
    }

    /**
     * year, month, page, pageSize and type are sent as given, and no range checks happen here.
     */
    override fun loadWalletRecords(year: Int, month: Int, page: Int, pageSize: Int, position: Int, type: Int) {
        // position is not sent to the server, it is handed back to the view
        apiManager
                .userService
                .getAccountList(year, month, page, pageSize, type)
                .enqueue(object : Callback<Resp<OfficialEventList<WalletDetail>>> {
                    override fun onResponse(call: Call<Resp<OfficialEventList<WalletDetail>>>, response: Response<Resp<OfficialEventList<WalletDetail>>>) {
                        if (response.isSuccessful && response.body() != null) {
                            if (response.body()!!.code == 1) {
                                view.showWalletDetails(response.body()!!, position)
                                return
                            }
                        }
                        // A non-2xx status, a missing body or a code other than 1 all end here
                        // with the same position that onFailure below also passes.
                        view.showWalletErrorAt(response.body(), position)
                    }

                    override fun onFailure(call: Call<Resp<OfficialEventList<WalletDetail>>>, t: Throwable) {
                        CommonUtils.logMessage("loadWalletInfo onFailure t = $t")
                        view.showWalletErrorAt(null, position)
                    }
                })
    }

    override fun loadWalletMonths() {
        apiManager.userService
                .getWalletRecord()
                .enqueue(object : Callback<Resp<ArrayList<WalletRecordAll>>> {
                    // Unlike the other loads, this one has no error path: only a 2xx response with
                    // code 1 reaches the view, and any other outcome, including onFailure, makes
                    // no view call.
                    override fun onResponse(call: Call<Resp<ArrayList<WalletRecordAll>>>, response: Response<Resp<ArrayList<WalletRecordAll>>>) {
                        if (response.isSuccessful && response.body() != null) {
                            if (response.body()!!.code == 1) {
                                view.showWalletRecords(response.body()!!)
                            }
                        }
                    }

                    override fun onFailure(call: Call<Resp<ArrayList<WalletRecordAll>>>, t: Throwable) {}
                })

    }
}
