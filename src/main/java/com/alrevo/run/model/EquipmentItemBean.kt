/*
 * Groups a list of equipment items with a nickname and avatar string.
 */
package com.alrevo.run.model

data class EquipmentItemBean(
    val equipVOs: List<EquipmentItemList>,
    val nick_name: String,
    val avatar: String
)
