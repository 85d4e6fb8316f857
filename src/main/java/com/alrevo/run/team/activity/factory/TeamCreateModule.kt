package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamCreateContract

/**
 * Wraps a TeamCreateContract.View as a read-only property.
 */
class TeamCreateModule(val view: TeamCreateContract.View)
