/*
 * Holds the DiscoveryActionDetailView given at construction as a read-only property.
 */
package com.alrevo.run.find.activity.factory

import com.alrevo.run.find.contract.DiscoveryActionDetailContract

class DiscoveryActionDetailModule(val view: DiscoveryActionDetailContract.DiscoveryActionDetailView)
