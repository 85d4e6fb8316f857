/*
 * Holds one nearby activity's fields, each with a default so an empty instance can be built, and
 * is Serializable so it can be stored or passed as serialized data.
 */
package com.alrevo.run.find.model.bean

data class NearbyActionEntity(
    var team_id: Int=0,
    var title: String="",
    var activity_state: Int=0,
    var activity_type_name: String="",
    var team_activity_id: Int=0,
    var image: String="",
    var end_time: String="",
    var start_time: String="",
    var address: String="",
    var signup_cout: Int=0
) : java.io.Serializable
