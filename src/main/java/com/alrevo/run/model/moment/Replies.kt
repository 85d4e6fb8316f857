/*
 * Serializable holder of one reply's fields; each starts as zero or an empty string, so none is
 * null after construction.
 */
package com.alrevo.run.model.moment

import java.io.Serializable

class Replies : Serializable {
    var id:Int = 0
    var sex:Int = 0
    var user_id_int:Int = 0
    var target_user_id:String = ""
    var target_user:String = ""
    var created_at:String = ""
    var uuid:String = ""
    var user_name:String = ""
    var content:String = ""
    var reply_time:String = ""
    var user_avatar:String = ""
}
