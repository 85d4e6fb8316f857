/*
 * Covers daily sign-in. The presenter signs in and loads the history, the home data and the share
 * data. The view receives the sign result, the history list, the share data and the home data.
 * Errors go to two paths for failures that carry a body and to two bodiless API errors, one of
 * which is reserved for signing in.
 */
package com.alrevo.run.find.contract

import com.alrevo.run.find.model.bean.RegistrationHistory
import com.alrevo.run.find.model.bean.RegistrationHome
import com.alrevo.run.find.model.bean.RegistrationShare
import com.alrevo.run.model.Resp
import com.alrevo.run.mine.listener.ValueCallback2

interface RegistrationContract {

    interface RegistrationPresenter {
        fun signIn()
        fun loadRegistrationHistory()
        /**
         * isFirst is nullable, and getIntegral is passed as a String rather than a number.
         */
        fun loadRegistrationHome(isFirst: Boolean?, state: Int, getIntegral: String, page: Int, pageSize: Int)
        fun loadRegistrationShare()
    }

    interface RegistrationView : ValueCallback2<RegistrationPresenter> {

        fun showErrorDialog(error: Resp<*>?)

        fun showShare(it: RegistrationShare)

        /**
         * Load failures that carry a body come here; a failed sign-in's body goes to
         * showErrorDialog.
         */
        fun showLoadError(error: Resp<*>?)

        fun showApiError()

        fun showSignApiError()

        fun showSignResult(result: Resp.SignResult)

        fun showHistory(list: ArrayList<RegistrationHistory>)

        /**
         * beginDay, beginSign and teamScreen are passed alongside the home data as separate
         * arguments, not read from it.
         */
        fun showRegistrationHome(list: RegistrationHome, beginDay: Boolean?, beginSign: Int, teamScreen: String)

    }
}
