/*
 * Serializable holder of a single role_id, zero until set.
 */
package com.alrevo.run.team.model.http

import java.io.Serializable

class RoleSuccess :Serializable {
    var role_id: Int = 0
}
