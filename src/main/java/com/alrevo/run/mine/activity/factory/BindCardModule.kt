package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.BindCardContract

/**
 * Wraps a BindCardContract.View2 as a read-only property.
 */
class BindCardModule(val view: BindCardContract.View2)
