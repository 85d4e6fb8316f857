/*
 * Immutable record of one applicant's name, phone, sex, avatar, size and apply time.
 */
package com.alrevo.run.model

data class ApplyUser(
    val size: String,
    val sex: Int,
    val apply_time: String,
    val avatar: String,
    val apply_name: String,
    val apply_phone: String
)
