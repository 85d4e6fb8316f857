/*
 * Groups total and daily mileage and money with shoe_binded, tip, joinDay, today and run_value.
 */
package com.alrevo.run.iot.model

data class IotMoneyInfoBean(
    val total_mileage: String,
    val day_mileage: Double,
    val money: String,
    val day_money: Double,
    val shoe_binded: Int,
    val tip: String,
    val joinDay: String,
    val today: String,
    val run_value: String
)
