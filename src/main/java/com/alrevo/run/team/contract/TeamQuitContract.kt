package com.alrevo.run.team.contract

import com.alrevo.run.model.Resp
import com.alrevo.run.team.model.http.SignUpBody
import com.alrevo.run.mine.listener.ValueCallback2

interface TeamQuitContract {

    /**
     * Presenter is empty; the view handles only errors, dismissal and font scaling.
     */
    interface View2 : View
    interface View : ValueCallback2<Presenter> {
        fun markTeamRequired()

        fun showErrorDialog(resp: Resp<*>)

        fun showDismissed()

        fun adjustFontScale()
    }

    interface Presenter {
        fun signUp(sign: SignUpBody)
        fun cancelSignUp(actionId: Int)
    }
}
