package com.alrevo.run.find.contract

import com.alrevo.run.find.model.bean.RegistrationHistory
import com.alrevo.run.find.model.bean.RegistrationHome
import com.alrevo.run.find.model.bean.RegistrationShare
import com.alrevo.run.model.Resp
import com.alrevo.run.mine.listener.ValueCallback2

interface RegistrationContract {

    interface RegistrationPresenter

    interface RegistrationView : ValueCallback2<RegistrationPresenter> {

        fun showErrorDialog(it: Resp<*>)

        fun showShare(it: RegistrationShare)

        /**
         * Sign failures have their own callback, separate from showErrorDialog.
         */
        fun showSignError(it: Resp<*>)

        fun markTeamRequired()

        fun adjustFontScale()

        fun showSignResult(result: Resp.SignResult)

        fun showHistory(list: ArrayList<RegistrationHistory>)

        /**
         * beginDay is nullable, so implementations must handle a missing value as well as true and
         * false.
         */
        fun showRegistrationHome(list: RegistrationHome, beginDay: Boolean?, beginSign: Int, teamScreen: String)

    }
}
