/*
 * Declares paging through a user's moments with like, unlike and delete actions; results arrive as
 * OfficialEventList<Moment>, while the like and delete confirmations carry no data.
 */
package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.model.Moment
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp

interface OfficialEventsContract{

    interface Presenter{

        fun likeMoment(momentsId:Int)

        fun loadMoments(page:Int, pageSize:Int, userId:Int)

        fun unlikeMoment(momentsId: Int)

        fun deleteMoment(momentsId: Int)

    }

    interface View2: ValueCallback2<Presenter> {

        fun showOfficialEvents(resp: Resp<OfficialEventList<Moment>>)

        fun showOfficialError(resp:Resp<*>?)

        fun showLikeChanged()

        fun showMomentDeleted()

    }

}
