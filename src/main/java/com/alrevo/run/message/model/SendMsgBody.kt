/*
 * Holds content, receive_id and type; type defaults to 1, receive_id to -1.
 */
package com.alrevo.run.message.model

data class SendMsgBody(
        var content : String = "",
        var receive_id : Int = -1,
        var type : Int = 1
)
