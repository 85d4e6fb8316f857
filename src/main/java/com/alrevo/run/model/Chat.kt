/*
 * Nests two plain data holders: a coded, timestamped token and a member's name, avatar and role.
 */
package com.alrevo.run.model

class Chat {
    data class Token(
            var code:Int,
            var token:String,
            var current_time: String
    )
    data class JoinMember(
            var name:String,
            var avatar:String,
            var role:Int
    )
}
