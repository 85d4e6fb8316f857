package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.SaveApplyContract

/**
 * Wraps a SaveApplyContract.View2 as a read-only property.
 */
class SaveApplyModule(val view: SaveApplyContract.View2)
