/*
 * One equipment item with texts, a code, grey and bright image strings, labels, an owner id and a
 * bright flag.
 */
package com.alrevo.run.model

data class EquipmentItemList(
    val id: Int,
    val name: String,
    val dsc: String,
    val code: String,
    val image_grey: String,
    val thumbnail_grey: String,
    val thumbnail_bright: String,
    val image_bright: String,
    val labels_arry: MutableList<String>,
    val created_at: String,
    val info: String,
    val user_id: Int,
    val bright: Boolean
)
