package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.AuthInfoContract

/**
 * Wraps a AuthInfoContract.View2 as a read-only property.
 */
class AuthInfoModule(val view: AuthInfoContract.View2)
