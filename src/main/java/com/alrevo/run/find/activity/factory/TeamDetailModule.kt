/*
 * Holds the TeamDetailView given at construction as a read-only property.
 */
package com.alrevo.run.find.activity.factory

import com.alrevo.run.find.contract.TeamDetailContract

class TeamDetailModule(val view: TeamDetailContract.TeamDetailView)
