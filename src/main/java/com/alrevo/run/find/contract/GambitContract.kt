package com.alrevo.run.find.contract

import com.alrevo.run.find.model.bean.ActionBean
import com.alrevo.run.model.Moment
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.mine.listener.ValueCallback2

interface GambitContract {

    /**
     * Unlike the other presenters in this package, this one declares setters that the view can
     * call.
     */
    interface GambitPresenter {

        fun setPosition(position: Int)

        fun setRange(range: Int, bestRange: Int)

        /**
         * Bounds are Int values, so any scaling of fractional coordinates has to happen before
         * this call.
         */
        fun setBounds(northEastLat: Int, northEastLng: Int, southWestLat: Int, southWestLng: Int)

        fun setPage(pageNum: Int)

        fun setTotal(total: Int)

        fun setCount(count: Int)

    }

    interface GambitView : ValueCallback2<GambitPresenter> {
        fun showLoading()

        fun hideLoading()

        fun showError(error: Resp<*>?)

        fun showGambit(resp: Resp<ActionBean.Gambit>)

        fun showEvents(resp: Resp<OfficialEventList<Moment>>)

        fun showMessage(message: String)

        fun onRefreshComplete()

    }
}
