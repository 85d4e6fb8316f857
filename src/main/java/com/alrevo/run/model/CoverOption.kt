/*
 * Mutable data class of two integer codes and a text description.
 */
package com.alrevo.run.model

data class CoverOption(
    var type: Int,
    var value: Int,
    var desc: String
)
