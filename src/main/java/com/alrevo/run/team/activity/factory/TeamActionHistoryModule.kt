package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamActionHistoryContract

/**
 * Wraps a TeamActionHistoryContract.View as a read-only property.
 */
class TeamActionHistoryModule(val view: TeamActionHistoryContract.View)
