package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.IdentityCardContract

/**
 * Wraps a IdentityCardContract.View2 as a read-only property.
 */
class IdentityCardModule(val view: IdentityCardContract.View2)
