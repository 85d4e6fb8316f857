/*
 * Pairs a view for auth-info results with a Listener fed AuthInfoEntity; the view's ValueCallback2
 * is typed on that Listener.
 */
package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.mine.model.http.AuthInfoEntity
import com.alrevo.run.mine.model.http.AuthInfoState
import com.alrevo.run.model.Resp

interface AuthInfoContract{

    interface View2: ValueCallback2<Listener> {

        fun showAuthInfo(resp: Resp<AuthInfoState>)

        /**
         * Nullable, unlike the success callback's response.
         */
        fun showAuthInfoError(resp:Resp<*>?)

    }

    interface Listener{
        fun onAuthInfo(entity: AuthInfoEntity)
    }

}
