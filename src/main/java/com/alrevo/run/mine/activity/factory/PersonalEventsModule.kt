package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.PersonalEventsContract

/**
 * Wraps a PersonalEventsContract.View2 as a read-only property.
 */
class PersonalEventsModule(val view: PersonalEventsContract.View2)
