package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamManagerSearchContract

/**
 * Wraps a TeamManagerSearchContract.View as a read-only property.
 */
class TeamNoticesViewHolder(val view: TeamManagerSearchContract.View)
