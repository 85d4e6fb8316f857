/*
 * Serializable data holder for sharing: dsc, nick_name, avatar and url have no defaults, so
 * callers must supply them.
 */
package com.alrevo.run.mine.model.http

import java.io.Serializable

data class UserShareEntity(var dsc:String,var nick_name:String,var sex:Int = 0,var avatar:String,
    var url:String, var user_invite_share_icon:String ="", var user_invite_share_content:String = "",
    var user_invite_share_title:String = ""):Serializable
