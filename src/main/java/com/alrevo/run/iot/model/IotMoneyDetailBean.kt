/*
 * Pairs a list of per-entry detail rows with one IotMoneyBean summary.
 */
package com.alrevo.run.iot.model

data class IotMoneyDetailBean(
    val list: List<IotMoneyDetailInfoBean>,
    val info: IotMoneyBean
)
