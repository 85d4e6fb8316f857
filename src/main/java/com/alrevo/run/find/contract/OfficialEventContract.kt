package com.alrevo.run.find.contract

import com.alrevo.run.model.Moment
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.mine.listener.ValueCallback2

interface OfficialEventContract {

    interface OfficialEventPresenter

    interface OfficialEventView : ValueCallback2<OfficialEventPresenter> {
        fun showLoading()

        /**
         * Receives the whole Resp wrapping an OfficialEventList of Moment, not the bare list.
         */
        fun showEvents(resp: Resp<OfficialEventList<Moment>>)

        fun showMessage(msg: String)

        fun showError(resp: Resp<*>)
    }

}
