/*
 * Declares competition requests keyed by event id and view callbacks for details, failures, error
 * dialogs and actions.
 */
package com.alrevo.run.mine.contract

import android.view.View
import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.mine.model.http.CompetationEventDetails
import com.alrevo.run.model.Resp

interface CompetitionContract{

    interface Presenter{
        fun loadSignCard(id: Int)
        /**
         * root, like the view parameter of showCompetitionAction, is a nullable android.view.View
         * rather than the contract's View2.
         */
        fun loadEventResult(id: Int, type: Int, root: View?)



    }

    interface View2: ValueCallback2<Presenter> {


        fun showCompetitionDetails(datail:CompetationEventDetails)

        fun showEventResultFailed()

        fun showErrorDialog(err: Resp<*>)

        fun showCompetitionAction(action:String, id:Int, view: View?)

        fun showRequestFailed()


    }



}
