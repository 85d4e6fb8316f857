package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.model.Moment
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp

interface OfficialEventsContract{

    interface Presenter{

        fun loadOfficialEvent(username:Int)

        /**
         * Adds an explicit page and page size to the first-load call.
         */
        fun loadOfficialEventPage(username:Int, page:Int, per:Int)

        fun joinOfficialEvent(username: Int)

        fun leaveOfficialEvent(username: Int)

    }

    interface View2: ValueCallback2<Presenter> {

        fun showOfficialEvents(resp: Resp<OfficialEventList<Moment>>)

        /**
         * Failures keep the whole response as Resp<*>, of any payload type.
         */
        fun showOfficialError(resp:Resp<*>?)

        fun showOfficialLoading()

        fun hideOfficialLoading()

    }

}
