package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamManagerSearchContract

/**
 * Wraps a TeamManagerSearchContract.View as a read-only property.
 */
class TeamManagerSearchModule(val view: TeamManagerSearchContract.View)
