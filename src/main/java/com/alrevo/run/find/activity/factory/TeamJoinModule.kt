/*
 * Holds the TeamJoinView given at construction as a read-only property.
 */
package com.alrevo.run.find.activity.factory

import com.alrevo.run.find.contract.TeamJoinContract

class TeamJoinModule(val view: TeamJoinContract.TeamJoinView)
