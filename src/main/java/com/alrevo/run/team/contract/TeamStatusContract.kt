package com.alrevo.run.team.contract

import com.alrevo.run.model.Resp
import com.alrevo.run.mine.listener.ValueCallback2

interface TeamStatusContract {
    interface View2 : View
    interface View : ValueCallback2<Presenter> {
        fun showResponse(resp: Resp<*>)
        fun showLoading()
        fun showSelected(position: Int)
    }

    interface Presenter {
        /**
         * status and position are both Int; showSelected takes a position Int of the same kind.
         */
        fun setStatus(status: Int, position: Int)
    }
}
