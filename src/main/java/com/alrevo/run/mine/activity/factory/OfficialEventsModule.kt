package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.OfficialEventsContract

/**
 * Wraps a OfficialEventsContract.View2 as a read-only property.
 */
class OfficialEventsModule(val view: OfficialEventsContract.View2)
