/*
 * Carries money, case and red_package values, each kept as plain text.
 */
package com.alrevo.run.iot.model

data class IotMoneyBean(
    val money: String,
    val case: String,
    val red_package: String
)
