/*
 * Wraps a single time_str string, which is empty by default.
 */
package com.alrevo.run.message.model

data class SendMsgResult(
        var time_str : String = ""
)
