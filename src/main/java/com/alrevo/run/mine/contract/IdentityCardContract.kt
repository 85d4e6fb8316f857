/*
 * Pairs an identity-card view with a Listener fed IdentityCardEntity, on which the view's
 * ValueCallback2 is typed.
 */
package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.mine.model.http.IdentityCardEntity
import com.alrevo.run.mine.model.http.IdentityCardInfoEntity
import com.alrevo.run.model.Resp

interface IdentityCardContract{

    interface Listener{
        fun onIdentityCard(data:IdentityCardEntity)
    }

    /**
     * View2 only renames View.
     */
    interface View2 : View
    interface View: ValueCallback2<Listener> {

        /**
         * Success carries IdentityCardInfoEntity, a different type from the one the listener
         * receives.
         */
        fun showIdentityCardInfo(resp: Resp<IdentityCardInfoEntity>)

        fun showIdentityCardError(resp: Resp<*>?)
    }

}
