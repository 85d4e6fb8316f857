/*
 * Data class wrapping one mutable RoleMsg, with value equality and copy.
 */
package com.alrevo.run.team.model.http

data class AddRoleSuccess(
        var activityRole: RoleMsg
)
