/*
 * Holds the TeamMemberView given at construction as a read-only property.
 */
package com.alrevo.run.find.activity.factory

import com.alrevo.run.find.contract.TeamMemberContract

class TeamMemberModule(val view: TeamMemberContract.TeamMemberView)
