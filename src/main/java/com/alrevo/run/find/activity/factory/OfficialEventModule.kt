/*
 * Holds the OfficialEventView given at construction as a read-only property.
 */
package com.alrevo.run.find.activity.factory

import com.alrevo.run.find.contract.OfficialEventContract

class OfficialEventModule(val view: OfficialEventContract.OfficialEventView)
