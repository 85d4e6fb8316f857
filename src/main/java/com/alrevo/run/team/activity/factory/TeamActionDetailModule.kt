package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamActionDetailContract

/**
 * Wraps a TeamActionDetailContract.View as a read-only property.
 */
class TeamActionDetailModule(val view: TeamActionDetailContract.View)
