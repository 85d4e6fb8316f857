package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamMemberSelectContract

/**
 * Wraps a TeamMemberSelectContract.View as a read-only property.
 */
class TeamMemberSelectModule(val view: TeamMemberSelectContract.View)
