package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.TextContract

/**
 * Wraps a TextContract.View2 as a read-only property.
 */
class TextModule(val view: TextContract.View2)
