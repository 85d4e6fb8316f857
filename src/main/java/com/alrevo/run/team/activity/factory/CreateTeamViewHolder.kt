package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamCreateContract

/**
 * Wraps a TeamCreateContract.View as a read-only property.
 */
class CreateTeamViewHolder(val view: TeamCreateContract.View)
