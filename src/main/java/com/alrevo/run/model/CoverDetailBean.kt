/*
 * Immutable data class wrapping exactly one CoverPersonBean in its person field.
 */
package com.alrevo.run.model

data class CoverDetailBean(
    val person: CoverPersonBean
)
