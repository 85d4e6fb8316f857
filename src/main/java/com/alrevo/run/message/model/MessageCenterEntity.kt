/*
 * Holds the message center payload: a timer value and a list of chat entries, each carrying the
 * sender, the content, the times, the follow state and the unread count.
 */
package com.alrevo.run.message.model

class MessageCenterEntity {
    var timer: Int = 0
    var chat_list: ArrayList<MessageBean> = ArrayList()


    /**
     * send_name is the only parameter with a default value, so every other field must be given
     * when an entry is built.
     */
    data class MessageBean(
            var avatar: String, // 头像
            var content: String, // 消息内容
            var message_id: String, // 消息id
            var nick_name: String, // 昵称
            var time: String,
            var message_time: String, // 消息时间
            var title: String, // 消息标题
            var type: String, // 消息类型
            var is_attent: Boolean, // 是否关注
            var user_id: String, // 用户id
            var is_red: Boolean, // 是否有小红点提示
            var chat_user_id: Int, // 聊天用户id
            var chat_type: Int, // 聊天类型
            var send_name: String = "",
            var unread_count: Int, // 未读消息数
            var sex: Int


    )


}
