/*
 * Holds one nearby runner's profile as a plain value; the follower count and the distance each
 * come as a number and as a ready-made string, and Serializable means every field type must
 * serialize too.
 */
package com.alrevo.run.model

import java.io.Serializable

data class NearByFamousRunnerBean(
        var attent_by_count: Int,
        var attent_by_count_str: String,
        var avatar: String,
        var distance: Double,
        var distance_str: String,
        var sex: Int,
        var nick_name: String,
        var user_id: Int
) : Serializable
