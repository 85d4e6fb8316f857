package com.alrevo.run.team.contract

import com.alrevo.run.model.Resp
import com.alrevo.run.team.model.http.SignUpBody
import com.alrevo.run.mine.listener.ValueCallback2

interface TeamQuitContract {

    /**
     * The view is told of a successful sign-up or cancellation, a rejected request or a failed one.
     */
    interface View2 : View
    interface View : ValueCallback2<Presenter> {
        fun showSignUpSucceeded()

        fun showErrorDialog(resp: Resp<*>)

        fun showApiError()

        fun showSignUpCancelled()
    }

    interface Presenter {
        fun signUp(sign: SignUpBody)
        fun cancelSignUp(actionId: Int)
    }
}
