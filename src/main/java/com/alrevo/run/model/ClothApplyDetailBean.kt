/*
 * Pairs a list of ApplyUser entries with a single Capatin value.
 */
package com.alrevo.run.model

data class ClothApplyDetailBean(val apply_users: List<ApplyUser>,val capatin: Capatin)
