package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamMemberListContract

/**
 * Wraps a TeamMemberListContract.View as a read-only property.
 */
class TeamMemberListModule(val view: TeamMemberListContract.View)
