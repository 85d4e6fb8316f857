package com.alrevo.run.team.activity.module

import com.alrevo.run.team.contract.SetEventRoleContract

/**
 * Wraps a SetEventRoleContract.SetEventRoleHolder as a read-only property.
 */
class SetEventRoleModule(val view: SetEventRoleContract.SetEventRoleHolder)
