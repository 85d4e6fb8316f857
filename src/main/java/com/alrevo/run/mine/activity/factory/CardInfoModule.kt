package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.CardInfoContract

/**
 * Wraps a CardInfoContract.View2 as a read-only property.
 */
class CardInfoModule(val view: CardInfoContract.View2)
