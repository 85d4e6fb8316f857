/*
 * Serializable wrapper around a mutable list of RoleMsg, empty by default.
 */
package com.alrevo.run.team.model.http

import java.io.Serializable

class RoleListData :Serializable{
    var roleVOs=ArrayList<RoleMsg>()
}
