package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.UserInfoContract

/**
 * Wraps a UserInfoContract.View2 as a read-only property.
 */
class UserInfoModule(val view: UserInfoContract.View2)
