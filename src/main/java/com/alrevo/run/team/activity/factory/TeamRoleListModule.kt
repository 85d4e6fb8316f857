package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamRoleListContract

/**
 * Wraps a TeamRoleListContract.View as a read-only property.
 */
class TeamRoleListModule(val view: TeamRoleListContract.View)
