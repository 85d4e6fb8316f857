package com.alrevo.run.sportplan.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.model.RecordInfoDataBean
import com.alrevo.run.model.Resp

interface SportsPlanContract {
    interface SportsPlanPresenter
    interface SportsPlanView : ValueCallback2<SportsPlanPresenter> {
        fun showRecords(data: ArrayList<RecordInfoDataBean>, selectCurrent: Boolean)
        fun markTeamRequired()
        fun showErrorDialog(resp: Resp<*>)

    }
}
