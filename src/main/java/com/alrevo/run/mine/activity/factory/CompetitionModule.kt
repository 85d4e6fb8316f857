package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.CompetitionContract

/**
 * Wraps a CompetitionContract.View2 as a read-only property.
 */
class CompetitionModule(val view: CompetitionContract.View2)
