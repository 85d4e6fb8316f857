package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamManagerPageContract

/**
 * Wraps a TeamManagerPageContract.View as a read-only property.
 */
class TeamManagerPageModule(val view: TeamManagerPageContract.View)
