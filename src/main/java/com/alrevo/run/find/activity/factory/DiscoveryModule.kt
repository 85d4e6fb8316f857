/*
 * Holds the DiscoveryView given at construction as a read-only property.
 */
package com.alrevo.run.find.activity.factory

import com.alrevo.run.find.contract.DiscoveryContract

class DiscoveryModule(val view: DiscoveryContract.DiscoveryView)
