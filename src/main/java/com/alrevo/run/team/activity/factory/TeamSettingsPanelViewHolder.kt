package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamDetailsContract

/**
 * Wraps a TeamDetailsContract.View as a read-only property.
 */
class TeamSettingsPanelViewHolder(val view: TeamDetailsContract.View)
