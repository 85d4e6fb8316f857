/*
 * Couples loadCardInfo with a view for a nullable CardInfo, failures and errors.
 */
package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.mine.model.http.CardInfo
import com.alrevo.run.model.Resp

interface CardInfoContract{

    interface Presenter{
        fun loadCardInfo()



    }

    /**
     * View2 adds nothing to View, so either name can be implemented.
     */
    interface View2 : View
    interface View: ValueCallback2<Presenter> {


        fun showCardInfo(cardInfo: CardInfo?)

        fun showRequestFailed()

        fun showErrorDialog(err: Resp<*>)

    }



}
