/*
 * Holds one message-center entry; equality, hashCode and copy use every constructor value, and
 * only send_name may be omitted, defaulting to empty.
 */
package com.alrevo.run.model

data class MessageCenterBean(
    var avatar: String,
    var content: String,
    var message_id: String,
    var nick_name: String,
    var time: String, //最后一条消息时间戳
    var message_time: String,
    var title: String,
    var type: String,
    var is_attent: Boolean,
    var user_id: String,
    var is_red: Boolean,
    var send_id: Int, // 私信时的发送者id
    var chat_type: Int, //分类的类型
    var send_name: String = "",
    var unread_count: Int
)
