package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.MedalDisplayContract

/**
 * Wraps a MedalDisplayContract.View2 as a read-only property.
 */
class MedalDisplayModule(val view: MedalDisplayContract.View2)
