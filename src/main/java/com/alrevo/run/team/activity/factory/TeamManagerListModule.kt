package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamManagerListContract

/**
 * Wraps a TeamManagerListContract.View as a read-only property.
 */
class TeamManagerListModule(val view: TeamManagerListContract.View)
