/*
 * Fetches the summary block shown at the bottom of the sports table and then either shows it or
 * hides it. Construction binds the presenter to the view. loadTableBottom takes no input and
 * issues a fresh request on every call.
 */
package com.alrevo.run.sportplan.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.Resp
import com.alrevo.run.sportplan.contract.SportsTableBottomContract.SportsTableBottomPresenter
import com.alrevo.run.sportplan.contract.SportsTableBottomContract.SportsTableBottomView
import com.alrevo.run.sportplan.model.bean.SportsTableBottom
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TableBottomPresenterImpl(private val view: SportsTableBottomView) : SportsTableBottomPresenter {

    private val api = ServiceGenerator

    init {
        view.setPresenter(this)
    }

    override fun loadTableBottom() {
        api.getSportsProjectService().getSportsTableBottom().enqueue(object : Callback<Resp<SportsTableBottom>> {
            override fun onResponse(call: Call<Resp<SportsTableBottom>>, response: Response<Resp<SportsTableBottom>>) {
                // Non-2xx responses, empty bodies and transport failures all end in
                // hideTableBottom, so showErrorDialog is reached only for a non-1 code or null
                // data.
                if (response.isSuccessful && response.body() != null) {
                    if (response.body()?.code == 1 && response.body()?.data != null) {
                        // Only the top field of the returned SportsTableBottom is handed to the
                        // view, and data is null-checked just above.
                        view.showTableBottom(response.body()?.data!!.top)
                    } else {
                        // Unlike transport errors, a reply with a code other than 1 or without
                        // data reaches the user through the error dialog, which receives the full
                        // body.
                        view.showErrorDialog(response.body() as Resp<*>)
                    }
                } else {
                    view.hideTableBottom()
                }
            }

            override fun onFailure(call: Call<Resp<SportsTableBottom>>, t: Throwable) {
                view.hideTableBottom()
            }
        })
    }
}
