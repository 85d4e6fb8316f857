package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamRankContract

/**
 * Wraps a TeamRankContract.View as a read-only property.
 */
class TeamRankModule(val view: TeamRankContract.View)
