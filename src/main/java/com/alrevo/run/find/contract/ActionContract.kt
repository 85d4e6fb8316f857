/*
 * Pairs a presenter that loads one discovery action by id with a view that receives either the
 * ActionBean response or an error response.
 */
package com.alrevo.run.find.contract

import com.alrevo.run.find.model.bean.ActionBean
import com.alrevo.run.model.Resp
import com.alrevo.run.mine.listener.ValueCallback2

interface ActionContract {

    interface ActionPresenter {
        fun loadDiscoveryAction(id: Int)
    }

    interface ActionView : ValueCallback2<ActionPresenter> {

        fun showError(error: Resp<*>?)

        fun showAction(it: Resp<ActionBean>)
    }
}
