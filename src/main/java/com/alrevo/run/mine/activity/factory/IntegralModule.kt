package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.IntegralContract

/**
 * Wraps a IntegralContract.View2 as a read-only property.
 */
class IntegralModule(val view: IntegralContract.View2)
