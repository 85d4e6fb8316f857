/*
 * Holds one nearby team's profile and location; it is not Serializable, and it adds getter
 * functions that live under renamed JVM names.
 */
package com.alrevo.run.model

data class NearByTeamBean(
        var team_id: Int,
        var avatar: String,
        var name: String,
        var member_num: Int,
        var total_mileage: Double,
        var total_mileageStr: String,
        var distance: Double,
        var province_id: Double,
        var city_id: Double,
        var district_id: Double,
        var province: String,
        var city: String,
        var district: String,
        var is_auth: Boolean,
        var dsc: String
) {
        @JvmName("avatarOf") fun getAvatar() = avatar
        @JvmName("nameOf") fun getName() = name
        @JvmName("memberNumOf") fun getMember_num() = member_num
        @JvmName("totalMileageStrOf") fun getTotal_mileageStr() = total_mileageStr
}
