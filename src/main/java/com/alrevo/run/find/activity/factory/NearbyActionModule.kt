/*
 * Holds the NearbyActionView given at construction as a read-only property.
 */
package com.alrevo.run.find.activity.factory

import com.alrevo.run.find.contract.NearbyActionContract

class NearbyActionModule(val view: NearbyActionContract.NearbyActionView)
