package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamApplyContract

/**
 * Wraps a TeamApplyContract.View as a read-only property.
 */
class SetTeamManagerViewHolder(val view: TeamApplyContract.View)
