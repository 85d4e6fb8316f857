package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamDetailsContract

/**
 * Wraps a TeamDetailsContract.View as a read-only property.
 */
class TeamDetailsModule(val view: TeamDetailsContract.View)
