/*
 * Defines a presenter for following, reporting and shielding another user, and a view that gets
 * one success callback per action plus a shared showFailure.
 */
package com.alrevo.run.message.contract

import com.alrevo.run.message.model.ShieldBean
import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.model.Resp

interface ShieldContract {
    interface ShieldPresenter {
        fun detach()
        fun addAttention(userId: Int)
        fun report(userId: Int, type: Int)
        fun cancelAttention(userId: Int)
        fun shield(userId: Int, type: Int)
        fun checkShield(userId: Int)
    }

    interface ShieldView : ValueCallback2<ShieldPresenter> {
        fun showFollowSuccess(message: String)
        fun showCancelSuccess(message: String)
        fun showReportSuccess(message: String)
        /**
         * Receives the type that was passed to shield: 1 to shield, 2 to lift it.
         */
        fun onShieldUpdated(type: Int)
        fun showShieldStatus(resp: Resp<ShieldBean>)
        /**
         * resp is null when the request itself failed, otherwise the server body that did not pass
         * the success check.
         */
        fun showFailure(resp: Resp<*>?)
    }
}
