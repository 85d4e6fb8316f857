/*
 * Contract for loading a SportsTable by id. The view shows the table, shows an error built from a
 * response, or reports a network failure.
 */
package com.alrevo.run.sportplan.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.model.Resp
import com.alrevo.run.sportplan.model.bean.SportsTable

interface SportsTableContract{
    interface SportsTablePresenter { fun loadTable(tableId: Int) }
    interface SportsTableView: ValueCallback2<SportsTablePresenter>{
        fun showSportsTable(table: SportsTable)
        fun showResponseError(resp: Resp<*>)
        fun showNetError()
    }
}
