package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamActionSummaryContract

/**
 * Wraps a TeamActionSummaryContract.View as a read-only property.
 */
class TeamActionSummaryModule(val view: TeamActionSummaryContract.View)
