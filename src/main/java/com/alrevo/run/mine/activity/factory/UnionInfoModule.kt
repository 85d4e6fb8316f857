package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.UnionInfoContract

/**
 * Wraps a UnionInfoContract.View2 as a read-only property.
 */
class UnionInfoModule(val view: UnionInfoContract.View2)
