/*
 * Immutable record of one user entry: avatar, text, type code and two time strings.
 */
package com.alrevo.run.model

data class CoverFlowerBean (
    val avatar: String,
    val created_at: String,
    val dsc: String,
    val nick_name: String,
    val type: Int,
    val user_id: Int,
    val time: String

)
