package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.MomentContract

/**
 * Wraps a MomentContract.View2 as a read-only property.
 */
class MomentModule(val view: MomentContract.View2)
