/*
 * Contract for creating a RunPlan, in which the view has callbacks for plan creation, API failure
 * and an error dialog built from a response.
 */
package com.alrevo.run.sportplan.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.model.Resp

interface SportsDetailContract{
    interface SportsDetailPresenter { fun createPlan(data: com.alrevo.run.sportplan.model.bean.RunPlan) }
    interface SportsDetailView: ValueCallback2<SportsDetailPresenter>{

        fun showApiError()
        fun showPlanCreated()
        fun showErrorDialog(resp: Resp<*>)
    }
}
