/*
 * Request body that names a team and one of its activities, with a list of user IDs and a role
 * that defaults to 1.
 */
package com.alrevo.run.team.model.http

import java.util.ArrayList

data class TeamEventPersonnel(

        /**管理者ID*/
        var role: Int = 1,

        /**团站ID*/
        var team_activity_id: Int,

        /**团队ID*/
        var team_id: Int,

        /**团员ID*/
        var user_ids: ArrayList<Int>
)
