/*
 * Holds the CountryRankView given at construction as a read-only property.
 */
package com.alrevo.run.find.activity.factory

import com.alrevo.run.find.contract.CountryRankContract

class CountryRankModule(val view: CountryRankContract.CountryRankView)
