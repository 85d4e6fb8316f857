package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.UnionApplyContract

/**
 * Wraps a UnionApplyContract.View2 as a read-only property.
 */
class UnionApplyModule(val view: UnionApplyContract.View2)
