package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.MedalsContract

/**
 * Wraps a MedalsContract.View2 as a read-only property.
 */
class MedalsModule(val view: MedalsContract.View2)
