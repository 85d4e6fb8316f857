/*
 * Mutable record of one member signed up for a team activity, reusing the activity detail's
 * SignUpInfo entries.
 */
package com.alrevo.run.team.model.http

import com.alrevo.run.model.TeamActionDetail

/**
 * signUpInfos starts as an empty list but can still be set to null.
 */
data class TeamActionMember(
    var avatar: String = "",
    var nick_name: String = "",
    var phone: String = "",
    var role_name: String = "",
    var sex: Int = 0,
    var signUp_detail_id: Int = 0,
    var signUp_name: String = "",
    var user_id: Int = 0,
    var is_attent: Boolean = false,
    var signUpInfos: ArrayList<TeamActionDetail.SignUpInfo>? = ArrayList()
)
