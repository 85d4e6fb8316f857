/*
 * Declares the view for paged integral lists: showIntegralPage gets the page number with its data,
 * and failures come bare or as a Resp.
 */
package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.model.IntegralList
import com.alrevo.run.model.Resp

interface IntegralListContract{

    interface Presenter{



    }

    interface View2: ValueCallback2<Presenter> {



        fun showRequestFailed()

        fun showIntegralPage(data: IntegralList, page:Int)

        fun showIntegralError(resp:Resp<*>)

    }

}
