/*
 * Declares one load of the personal events card, answered by a PersonalEventsCard response or a
 * nullable untyped error response.
 */
package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.mine.model.http.PersonalEventsCard
import com.alrevo.run.model.Resp

interface PersonalEventsCardContract{

    interface Presenter{

        fun loadEventsCard()

    }

    interface View2: ValueCallback2<Presenter> {

        fun showEventsCard(resp: Resp<PersonalEventsCard>)

        fun showEventsCardError(resp: Resp<*>?)

    }

}
