package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.WithdrawalContract

/**
 * Wraps a WithdrawalContract.View2 as a read-only property.
 */
class WithdrawalModule(val view: WithdrawalContract.View2)
