/*
 * Holds one team entry from a search, with its position nested as a Coordinate and distance kept
 * as a number and as text.
 */
package com.alrevo.run.model

data class SearchTeamBean(
    var avatar: String,
    var coordinate: Coordinate,
    var distance: Double,
    var distance_str: String,
    var dsc: String,
    var member_num: Int,
    var name_prefix: String,
    var team_id: Int,
    var team_name: String,
    var total_mileage_str: String,
    var total_mileage: String,
    var is_auth: Boolean
) {
    /**
     * Generated equality compares lat and lon exactly.
     */
    data class Coordinate(
        var lat: Double,
        var lon: Double
    )
}
