/*
 * Describes one dated entry with its distance, cash, red_package, shoe_name and numeric type, and
 * adds getters that expose several fields under explicit JVM names.
 */
package com.alrevo.run.iot.model

data class IotMoneyDetailInfoBean(
    val id: Int,
    val year: Int,
    val month: Int,
    val day: Int,
    val hour: String,
    val minute: String,
    val distance: Double,
    val cash: String,
    val red_package: String,
    val shoe_name: String,
    val type: Int
) {
    @JvmName("shoenameOf") fun getShoe_name() = shoe_name
    @JvmName("dayOf") fun getDay() = day
    @JvmName("hourOf") fun getHour() = hour
    @JvmName("minuteOf") fun getMinute() = minute
    @JvmName("typeOf") fun getType() = type
    @JvmName("distanceOf") fun getDistance() = distance
    @JvmName("cashOf") fun getCash() = cash
    @JvmName("redpackageOf") fun getRed_package() = red_package
}
