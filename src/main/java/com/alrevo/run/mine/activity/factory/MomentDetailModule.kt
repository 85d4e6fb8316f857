package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.MomentDetailContract

/**
 * Wraps a MomentDetailContract.View2 as a read-only property.
 */
class MomentDetailModule(val view: MomentDetailContract.View2)
