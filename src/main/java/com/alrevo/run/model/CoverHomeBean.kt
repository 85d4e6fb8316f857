/*
 * Pairs one CoverPersonBean with a list of further CoverPersonBean values.
 */
package com.alrevo.run.model

data class CoverHomeBean(
    val person: CoverPersonBean,
    val personVOs: List<CoverPersonBean>
)
