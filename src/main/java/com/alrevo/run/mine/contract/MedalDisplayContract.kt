/*
 * Declares loading one medal's detail by id, shown as Medals, with a Resp-based error callback and
 * a bare request failure.
 */
package com.alrevo.run.mine.contract

import com.alrevo.run.find.model.bean.Medals
import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.model.Resp

interface MedalDisplayContract{

    interface Presenter{
        fun loadMedalDetail(id: Int)

    }

    interface View2: ValueCallback2<Presenter> {

        fun showMedalDisplay(medals: Medals)

        fun showMedalDisplayError(resp: Resp<*>)

        fun showRequestFailed()

    }

}
