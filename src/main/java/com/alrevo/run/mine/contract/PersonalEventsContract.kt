package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.mine.model.http.PersonalEventsCard
import com.alrevo.run.model.Resp

interface PersonalEventsContract{

    interface Listener{
        fun onPersonalEventsCard(data:PersonalEventsCard)
    }

    /**
     * Typed with Listener; this contract has no Presenter.
     */
    interface View2: ValueCallback2<Listener> {

        /**
         * Resp<*> leaves the payload untyped, so the view must cast it to use it.
         */
        fun showPersonalEventsSaveFailed(resp: Resp<*>?)


        fun showPersonalEventsSaved(msg:String)

    }

}
