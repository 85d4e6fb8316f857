/*
 * Mutable chat member record: id, nick_name and avatar, each defaulting to empty.
 */
package com.alrevo.run.model

class ChatMember{
    var id:String=""
    var nick_name:String=""
    var avatar:String=""
}
