package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.WalletContract

/**
 * Wraps a WalletContract.View2 as a read-only property.
 */
class WalletModule(val view: WalletContract.View2)
