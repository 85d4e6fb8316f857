/*
 * Data class of ids plus a required list of TeamActionDetail.SignUpInfo, distinct from this
 * package's SignUpInfo.
 */
package com.alrevo.run.team.model.http

import com.alrevo.run.model.TeamActionDetail

data class SignUpBody(var activity_id:Int=0,
                      var signUpInfos: ArrayList<TeamActionDetail.SignUpInfo>,
                      var team_id:Int=0,
                      var singup_detail_id: Int=0)
