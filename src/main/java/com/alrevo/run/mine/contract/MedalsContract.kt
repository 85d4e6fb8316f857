package com.alrevo.run.mine.contract

import com.alrevo.run.find.model.bean.Medals
import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.model.Resp

interface MedalsContract{

    interface Presenter{
        fun loadMedals()



    }

    interface View2: ValueCallback2<Presenter> {

        /**
         * showRequestFailed and showErrorDialog match same-named methods in other contracts; one
         * override in a shared class covers all.
         */
        fun showRequestFailed()

        fun showErrorDialog(err: Resp<*>)

        fun showMedals(medals: Medals)

    }



}
