package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamNoticeContract

/**
 * Wraps a TeamNoticeContract.View as a read-only property.
 */
class TeamNoticeModule(val view: TeamNoticeContract.View)
