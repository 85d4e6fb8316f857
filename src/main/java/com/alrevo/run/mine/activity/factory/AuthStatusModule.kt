package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.AuthStatusContract

/**
 * Wraps a AuthStatusContract.View2 as a read-only property.
 */
class AuthStatusModule(val view: AuthStatusContract.View2)
