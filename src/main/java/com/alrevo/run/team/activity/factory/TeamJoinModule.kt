package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamJoinContract

/**
 * Wraps a TeamJoinContract.View as a read-only property.
 */
class TeamJoinModule(val view: TeamJoinContract.View)
