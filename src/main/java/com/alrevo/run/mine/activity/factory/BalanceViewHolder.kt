package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.UserInfoContract

/**
 * Wraps a UserInfoContract.View2 as a read-only property.
 */
class BalanceViewHolder(val view: UserInfoContract.View2)
