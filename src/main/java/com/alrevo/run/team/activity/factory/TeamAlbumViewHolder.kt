package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamRoleListContract

/**
 * Wraps a TeamRoleListContract.View as a read-only property.
 */
class TeamAlbumViewHolder(val view: TeamRoleListContract.View)
