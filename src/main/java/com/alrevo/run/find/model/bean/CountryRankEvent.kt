package com.alrevo.run.find.model.bean

/**
 * Posted when the ranking scope changes; the rank pages reload for the new rankType.
 */
class CountryRankEvent(val rankType: Int)
