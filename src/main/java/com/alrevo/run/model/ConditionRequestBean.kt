/*
 * Mutable data class holding filter values: min and max bounds for age, members and mileage,
 * location, paging and text.
 */
package com.alrevo.run.model

data class ConditionRequestBean(
    var city_id: Int,
    var district_id: Int,
    var is_auth: Int,
    var lat: Double,
    var lon: Double,
    var max_age: Int,
    var max_member: Int,
    var max_mileage: Int,
    var min_age: Int,
    var min_member: Int,
    var min_mileage: Int,
    var pageNum: Int,
    var pageSize: Int,
    var phone: String,
    var province_id: Int,
    var sex: Int,
    var team_name: String,
    var type: Int
)
