/*
 * Immutable data class of four integers: person, popularity, type and user values.
 */
package com.alrevo.run.model

data class CoverOptionRequest(
    val cover_person_id: Int,
    val cover_popularity_id: Int,
    val type: Int,
    val user_id: Int
)
