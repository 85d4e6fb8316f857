/*
 * Immutable record of one praise entry, holding the user's avatar, nick_name, time and type.
 */
package com.alrevo.run.model

data class CoverPraiseBean(
    val avatar: String,
    val created_at: String,
    val dsc: String,
    val nick_name: String,
    val time: String,
    val type: Int,
    val user_id: Int
)
