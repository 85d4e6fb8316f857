package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamApplyContract

/**
 * Wraps a TeamApplyContract.View as a read-only property.
 */
class TeamApplyModule(val view: TeamApplyContract.View)
