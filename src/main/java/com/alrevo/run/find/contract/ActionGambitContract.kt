/*
 * Pairs a presenter that loads a page of gambits from page, count and total with a view that gets
 * the paged ActionBean.Gambit list inside a response, or an error response.
 */
package com.alrevo.run.find.contract

import com.alrevo.run.find.model.bean.ActionBean
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.mine.listener.ValueCallback2

interface ActionGambitContract {

    interface ActionGambitPresenter {
        fun loadGambitList(page: Int, count: Int, total: Int)
    }

    interface ActionGambitView : ValueCallback2<ActionGambitPresenter> {

        fun showError(error: Resp<*>?)

        fun showGambitList(resp: Resp<OfficialEventList<ActionBean.Gambit>>)
    }
}
