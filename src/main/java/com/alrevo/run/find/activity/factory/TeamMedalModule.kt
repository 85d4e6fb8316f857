/*
 * Holds the TeamMedalView given at construction as a read-only property.
 */
package com.alrevo.run.find.activity.factory

import com.alrevo.run.find.contract.TeamMedalContract

class TeamMedalModule(val view: TeamMedalContract.TeamMedalView)
