/*
 * Data class of one member's team, user, profile and mileage fields; every property except uuid
 * has a default, so callers must always pass uuid.
 */
package com.alrevo.run.team.model.http

data class Manager(var team_id: Int=0,
                   var user_id: Int=0,
                   var uuid:String,
                   var avatar: String="",
                   var role:Int=0,
                   var nick_name: String="",
                   var total_mileage:Double=0.0,
                   var enqueue_time: String="",
                   var sex: Int=0,
                   var select: Boolean=false//是否选中
)
