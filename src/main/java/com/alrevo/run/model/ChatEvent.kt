/*
 * Serializable, mutable record of one chat event; every field has a default, with day starting at
 * 1.
 */
package com.alrevo.run.model

import java.io.Serializable

class ChatEvent:Serializable{
    var id: String=""
    var member_count:Int=0
    var status:Int=0
    var day:Int=1
    var title:String=""
    var description:String=""
    var end_date:String=""
    var team_member_num:Int=0
    var created_at:String=""
    var is_join:Boolean=false
}
