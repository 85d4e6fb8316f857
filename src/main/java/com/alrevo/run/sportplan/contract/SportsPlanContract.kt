/*
 * Contract behind the month calendar. loadMonthRecords takes a year, a one-based month, a day and
 * a flag, and showRecords on the view takes the record list plus a selectCurrent flag.
 */
package com.alrevo.run.sportplan.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.model.RecordInfoDataBean
import com.alrevo.run.model.Resp

interface SportsPlanContract {
    interface SportsPlanPresenter { fun loadMonthRecords(year: Int, month: Int, day: Int, loading: Boolean) }
    interface SportsPlanView : ValueCallback2<SportsPlanPresenter> {
        fun showRecords(data: ArrayList<RecordInfoDataBean>, selectCurrent: Boolean)
        fun showApiError()
        fun showErrorDialog(resp: Resp<*>)

    }
}
