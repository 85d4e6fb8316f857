/*
 * Declares a presenter with one loadAuthStatus request, and a view with an AuthStatusEntity
 * success callback and a nullable error callback.
 */
package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.mine.model.http.AuthStatusEntity
import com.alrevo.run.model.Resp

interface AuthStatusContract {

    interface Presenter{

        fun loadAuthStatus()

    }

    interface View2: ValueCallback2<Presenter> {

        fun showAuthStatus(resp: Resp<AuthStatusEntity>)

        fun showAuthStatusError(resp: Resp<*>?)

    }
}
