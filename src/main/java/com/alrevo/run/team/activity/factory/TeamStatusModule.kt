package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamStatusContract

/**
 * Wraps a TeamStatusContract.View as a read-only property.
 */
class TeamStatusModule(val view: TeamStatusContract.View)
