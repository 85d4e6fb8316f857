/*
 * Holds a result code, a message and a relay_event value, all mutable.
 */
package com.alrevo.run.model

data class EventResult(
    var code: Int,
    var message: String,
    var relay_event: Int
) {
}
