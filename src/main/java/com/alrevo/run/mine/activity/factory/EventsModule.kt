package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.EventsContract

/**
 * Wraps a EventsContract.View2 as a read-only property.
 */
class EventsModule(val view: EventsContract.View2)
