package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamEvictContract

/**
 * Wraps a TeamEvictContract.View as a read-only property.
 */
class TeamEvictModule(val view: TeamEvictContract.View)
