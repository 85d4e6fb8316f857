/*
 * Covers a single gambit's screen. The presenter loads the gambit, and loads its moments paged and
 * ordered by sortType. It also praises, unpraises, reports or deletes moments. The view receives
 * the gambit and the moment pages as whole responses, confirmations, messages and errors.
 */
package com.alrevo.run.find.contract

import com.alrevo.run.find.model.bean.ActionBean
import com.alrevo.run.model.Moment
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.mine.listener.ValueCallback2

interface GambitContract {

    interface GambitPresenter {

        fun loadGambitDetail(gambitId: Int)

        fun reportDynamic(momentId: Int, type: Int)

        fun loadGambitMoments(page: Int, pageSize: Int, gambitId: Int, sortType: Int)

        fun praise(momentId: Int)

        fun unpraise(momentId: Int)

        fun deleteMoment(momentId: Int)

    }

    interface GambitView : ValueCallback2<GambitPresenter> {
        fun onPraiseChanged()

        fun onMomentDeleted()

        fun showError(error: Resp<*>?)

        fun showGambit(resp: Resp<ActionBean.Gambit>)

        fun showEvents(resp: Resp<OfficialEventList<Moment>>)

        fun showMessage(message: String)

        /**
         * Kept apart from onMomentDeleted: this one signals that the gambit itself is gone.
         */
        fun showGambitDeleted()

    }
}
