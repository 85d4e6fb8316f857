/*
 * Contract for a single sports project. The presenter loads or drops a plan by id and loads a
 * prize by id. The view has separate callbacks for a loaded project, a prize, a dropped plan, and
 * prize-specific versus general failures.
 */
package com.alrevo.run.sportplan.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.model.Resp
import com.alrevo.run.sportplan.model.bean.SportsTable

interface SportsProjectContract{
    interface SportsProjectPresenter { fun loadPlan(planId: Int); fun dropPlan(planId: Int); fun loadPrize(prizeId: Int) }
    interface SportsProjectView: ValueCallback2<SportsProjectPresenter>{
        fun showPrizeError(resp: Resp<*>)
        fun showPrizeLoadFailed()
        fun showPlanDropped()
        fun showPrize(project: SportsTable.SportsProject)
        fun showProject(project: SportsTable.SportsProject)
        fun showErrorDialog(resp: Resp<*>)
        fun showApiError()
    }
}
