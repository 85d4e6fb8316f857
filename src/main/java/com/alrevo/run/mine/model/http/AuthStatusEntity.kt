/*
 * Holds identity-document image references, personal text fields and an integer state as mutable
 * properties.
 */
package com.alrevo.run.mine.model.http

/**
 * Every parameter has a default, so an instance can be built with no arguments, leaving empty
 * strings and state 0.
 */
data class AuthStatusEntity  (
    var front_image: String = "",
    var back_image: String ="",
    var name: String = "",
    var nationality: String = "",
    var num: String = "",
    var sex: String ="",
    var birth: String = "",
    var start_date: String ="",
    var end_date: String = "",
    var issue: String ="",
    var state: Int = 0
)
