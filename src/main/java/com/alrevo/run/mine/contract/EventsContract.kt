/*
 * Declares paged event loading filtered by type, answered on the view by an Events response or a
 * nullable error response.
 */
package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.mine.model.http.Events
import com.alrevo.run.model.Resp

interface EventsContract{

    interface Presenter{
        fun loadEvents(page: Int, pageSize: Int, type: Int)



    }

    interface View2: ValueCallback2<Presenter> {

        fun showEvents(resp: Resp<Events>)

        fun showEventsError(resp: Resp<*>?)

    }

}
