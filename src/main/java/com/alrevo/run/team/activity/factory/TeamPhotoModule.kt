package com.alrevo.run.team.activity.factory

import com.alrevo.run.team.contract.TeamPhotoContract

/**
 * Wraps a TeamPhotoContract.View as a read-only property.
 */
class TeamPhotoModule(val view: TeamPhotoContract.View)
