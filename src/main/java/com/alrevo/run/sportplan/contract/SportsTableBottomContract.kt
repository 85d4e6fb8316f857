/*
 * Contract for the sports table's bottom section: one load with no arguments, after which the view
 * shows a possibly null list, hides the section, or shows an error dialog.
 */
package com.alrevo.run.sportplan.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.model.Resp
import com.alrevo.run.sportplan.model.bean.SportsTableBottom

interface SportsTableBottomContract{
    interface SportsTableBottomPresenter { fun loadTableBottom() }
    interface SportsTableBottomView: ValueCallback2<SportsTableBottomPresenter>{
        fun showTableBottom(data: ArrayList<SportsTableBottom.SportsTableBottomData>?)
        fun hideTableBottom()
        fun showErrorDialog(resp: Resp<*>)
    }
}
