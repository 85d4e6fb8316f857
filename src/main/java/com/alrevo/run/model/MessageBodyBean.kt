/*
 * Holds one message body, with every value required by the constructor and no defaults; unlike
 * Message, fields such as moment_id and user_id are Int and the times are String.
 */
package com.alrevo.run.model

class MessageBodyBean(
    var message_id: String,
    var type: String,
    var title: String,
    var content: String,
    var avatar: String,
    var time: String,
    var message_time: String,
    var jump_type: String,
    var moment_id: Int,
    var nick_name: String,
    var moment_content: String,
    var moment_type: Int,
    var moment_user_id: Int,
    var moment_image: String,
    var user_id: Int,
    var is_attent: Boolean,
    var url: String,
    var image: String,
    var param: String,
    var h_type: Int,
    var is_share: Int,
    var param_int: Int
) {
}
