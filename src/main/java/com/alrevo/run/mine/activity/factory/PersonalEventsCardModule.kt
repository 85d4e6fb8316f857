package com.alrevo.run.mine.activity.factory

import com.alrevo.run.mine.contract.PersonalEventsCardContract

/**
 * Wraps a PersonalEventsCardContract.View2 as a read-only property.
 */
class PersonalEventsCardModule(val view: PersonalEventsCardContract.View2)
