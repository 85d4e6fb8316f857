/*
 * Loads one sports table by id and passes it to the table view. The presenter registers with the
 * view on construction. Each loadTable call enqueues a request whose reply ends in
 * showSportsTable, showResponseError or showNetError.
 */
package com.alrevo.run.sportplan.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.Resp
import com.alrevo.run.sportplan.contract.SportsTableContract.SportsTablePresenter
import com.alrevo.run.sportplan.contract.SportsTableContract.SportsTableView
import com.alrevo.run.sportplan.model.bean.SportsTable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TablePresenterImpl(private val view: SportsTableView) : SportsTablePresenter {

    private val api = ServiceGenerator

    init {
        view.setPresenter(this)
    }

    override fun loadTable(tableId: Int) {
        api.getSportsProjectService().getSportsTable(tableId).enqueue(object : Callback<Resp<SportsTable>> {
            override fun onResponse(call: Call<Resp<SportsTable>>, response: Response<Resp<SportsTable>>) {
                if (response.isSuccessful && response.body() != null) {
                    if (response.body()?.code == 1 && response.body()?.data != null) {
                        // The whole SportsTable is passed on, and the !! relies on the null check
                        // in the condition above.
                        view.showSportsTable(response.body()?.data!!)
                    } else {
                        // A 2xx reply whose code is not 1, or whose data is null, reaches the view
                        // as the full response body, code included.
                        view.showResponseError(response.body() as Resp<*>)
                    }
                } else {
                    // Non-2xx responses, empty bodies and network failures all call showNetError.
                    // Neither the status code nor the Throwable is passed on.
                    view.showNetError()
                }
            }

            override fun onFailure(call: Call<Resp<SportsTable>>, t: Throwable) {
                view.showNetError()
            }
        })
    }
}
