package com.alrevo.run.find.activity.factory

import com.alrevo.run.find.contract.DiscoveryActionListContract

/**
 * Wraps a DiscoveryActionListView as a read-only property.
 */
class DiscoveryActionListViewHolder(val view: DiscoveryActionListContract.DiscoveryActionListView)
