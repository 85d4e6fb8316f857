package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.IntegralListContract

/**
 * Wraps a IntegralListContract.View2 as a read-only property.
 */
class IntegralListModule(val view: IntegralListContract.View2)
