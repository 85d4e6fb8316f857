/*
 * Loads the run records for one year, month and day and hands them to the sports plan view. The
 * presenter binds itself to the view at construction. Each loadMonthRecords call enqueues its own
 * request, and nothing here tracks or cancels earlier calls.
 */
package com.alrevo.run.sportplan.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.RecordInfoDataBean
import com.alrevo.run.model.Resp
import com.alrevo.run.sportplan.contract.SportsPlanContract.SportsPlanPresenter
import com.alrevo.run.sportplan.contract.SportsPlanContract.SportsPlanView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList

class MonthRecordPresenterImpl(private val view: SportsPlanView) : SportsPlanPresenter {

    private val api = ServiceGenerator

    init {
        view.setPresenter(this)
    }

    override fun loadMonthRecords(year: Int, month: Int, day: Int, loading: Boolean) {
        api.getRunRecordsService().getMonthRunRecordDataInfoByIndex(year, month, day).enqueue(object : Callback<Resp<ArrayList<RecordInfoDataBean>>> {

            override fun onResponse(call: Call<Resp<ArrayList<RecordInfoDataBean>>>, response: Response<Resp<ArrayList<RecordInfoDataBean>>>) {
                if (response.isSuccessful && response.body() != null) {
                    if (response.body()?.code == 1 && response.body()?.data != null) {
                        // data is null-checked in the condition above, so the !! holds here. The
                        // loading flag is passed through untouched for the view to interpret.
                        view.showRecords(response.body()?.data!!, loading)
                    } else {
                        view.showErrorDialog(response.body() as Resp<*>)
                    }
                } else {
                    // A non-2xx status or an empty body lands here and ends in the same view call
                    // as a transport failure below.
                    view.showApiError()
                }
            }

            override fun onFailure(call: Call<Resp<ArrayList<RecordInfoDataBean>>>, t: Throwable) {
                view.showApiError()
            }
        })
    }
}
