/*
 * Declares withdrawal requests: load withdrawal info, request a verification code for an account,
 * confirm an amount with its profit, and submit with a code, phone and drawingsId.
 */
package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.mine.model.http.WithdrawalInfo
import com.alrevo.run.mine.model.http.WithdrawalMoney
import com.alrevo.run.model.Resp

interface WithdrawalContract{

    interface Presenter{

        fun loadWithdrawalInfo()

        fun requestVerificationCode(account: String)

        fun submitWithdrawal(code: String, phone: String, drawingsId: Int)

        /**
         * money is an Int while profitMoney is a Double.
         */
        fun confirmMoney(money: Int, profitMoney: Double)

    }

    /**
     * View2 only renames View.
     */
    interface View2 : View
    interface View: ValueCallback2<Presenter> {

        fun showWithdrawalInfo(resp: Resp<WithdrawalInfo>)

        fun showWithdrawalError(resp: Resp<*>?)

        /**
         * Receives a Resp.VerificationCode directly rather than wrapped in a Resp.
         */
        fun showVerificationCode(respObj:Resp.VerificationCode)

        fun showWithdrawalMoney(resp: Resp<WithdrawalMoney>)

        fun showWithdrawalResult(resp: Resp<WithdrawalMoney>)

    }

}
