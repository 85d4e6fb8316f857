/*
 * Holds the TeamRankView given at construction as a read-only property.
 */
package com.alrevo.run.find.activity.factory

import com.alrevo.run.find.contract.TeamRankContract

class TeamRankModule(val view: TeamRankContract.TeamRankView)
