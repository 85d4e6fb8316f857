/*
 * Serializable role record; only role_name is nullable, and the numeric fields default to 0.
 */
package com.alrevo.run.team.model.http

import java.io.Serializable

class RoleMsg : Serializable {
    var history_state: Int = 0
    var role_id: Int = 0
    var role_name: String?=null
    var state: Int=0
    var team_id: Int = 0
}
