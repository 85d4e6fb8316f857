/*
 * Covers the friends' moment feed. The presenter loads pages from an index, a page size and
 * dynLTime, and praises, unpraises or reports a moment. The view receives each page as a whole
 * response, along with praise changes, messages and error responses.
 */
package com.alrevo.run.find.contract

import com.alrevo.run.model.Moment
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.mine.listener.ValueCallback2

interface OfficialEventContract {

    interface OfficialEventPresenter {
        fun loadFriendsDynamics(indexPage: Int, pageSize: Int, dynLTime: Int)
        fun praise(id: Int)
        fun unpraise(id: Int)
        fun reportDynamic(momentId: Int, type: Int)
    }

    interface OfficialEventView : ValueCallback2<OfficialEventPresenter> {
        fun onPraiseChanged()

        fun showEvents(resp: Resp<OfficialEventList<Moment>>)

        fun showMessage(msg: String)

        fun showError(error: Resp<*>?)
    }

}
