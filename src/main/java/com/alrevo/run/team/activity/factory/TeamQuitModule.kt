package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamQuitContract

/**
 * Wraps a TeamQuitContract.View as a read-only property.
 */
class TeamQuitModule(val view: TeamQuitContract.View)
