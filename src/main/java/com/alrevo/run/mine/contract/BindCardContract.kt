/*
 * Declares the card-binding view: a bare failure signal, a possibly null BindCardResult, and an
 * error dialog fed a non-null Resp.
 */
package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.mine.model.event.BindCardResult
import com.alrevo.run.model.Resp

interface BindCardContract {

    interface Presenter{



    }

    interface View2: ValueCallback2<Presenter> {


        fun showRequestFailed()

        fun showBindCardResult(bindCardResult: BindCardResult?)

        fun showErrorDialog(err: Resp<*>)

    }



}
