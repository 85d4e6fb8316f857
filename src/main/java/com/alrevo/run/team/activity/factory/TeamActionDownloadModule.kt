package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamActionDownloadContract

/**
 * Wraps a TeamActionDownloadContract.View as a read-only property.
 */
class TeamActionDownloadModule(val view: TeamActionDownloadContract.View)
