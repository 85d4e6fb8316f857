/*
 * Holds the id of one drawing record, defaulting to zero.
 */
package com.alrevo.run.mine.model.http

data class WithdrawalMoney(
        var drawings_id: Int = 0
)
