/*
 * Holds one user entry from a search, with profile fields, follow counts and flags, coordinates,
 * and distance as formatted text.
 */
package com.alrevo.run.model

data class SearchRunnerBean(
    var attent_by_count: Int,
    var attent_by_count_str: String,
    var avatar: String,
    var distance: String,
    var distance_str: String,
    var is_attent: Boolean,
    var lat: Double,
    var lon: Double,
    var sex: Int,
    var user_id: Int,
    var nick_name: String,
    var dsc: String,
    var is_join: Boolean
)
