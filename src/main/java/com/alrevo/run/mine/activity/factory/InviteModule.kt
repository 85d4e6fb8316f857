package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.InviteContract

/**
 * Wraps a InviteContract.View2 as a read-only property.
 */
class InviteModule(val view: InviteContract.View2)
