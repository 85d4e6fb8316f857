/*
 * Holds the DiscoveryActionListView given at construction as a read-only property.
 */
package com.alrevo.run.find.activity.factory

import com.alrevo.run.find.contract.DiscoveryActionListContract

class DiscoveryActionListModule(val view: DiscoveryActionListContract.DiscoveryActionListView)
