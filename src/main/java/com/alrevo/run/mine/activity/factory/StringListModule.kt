package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.StringListContract

/**
 * Wraps a StringListContract.View2 as a read-only property.
 */
class StringListModule(val view: StringListContract.View2)
