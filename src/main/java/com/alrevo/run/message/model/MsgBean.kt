/*
 * Holds a timer value and a list of message records, all fields defaulted so instances can be
 * built without arguments.
 */
package com.alrevo.run.message.model

import java.util.ArrayList

class MsgBean {
    var timer : Int = 0
    var content : ArrayList<Msg> = ArrayList()


    /**
     * Every id and count defaults to -1, strings to empty, and send_failed to false.
     */
    data class Msg(
            var content: String = "",
            var avatar: String = "",
            var receive_id: Int = -1,
            var send_id: Int = -1,
            var type: Int = -1,
            var id: Int = -1,
            var unread_count: Int = -1,
            var time_month: String = "",
            var time_str: String = "",
            var time_stamp: String = "",
            var time_year: String = "",
            var block_notice: String = "",
            var send_failed: Boolean = false
    )
}
