package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.DynamicContract

/**
 * Wraps a DynamicContract.View2 as a read-only property.
 */
class DynamicModule(val view: DynamicContract.View2)
