package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamMomentUploadContract

/**
 * Wraps a TeamMomentUploadContract.View as a read-only property.
 */
class TeamMomentUploadModule(val view: TeamMomentUploadContract.View)
