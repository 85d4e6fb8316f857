/*
 * Serializable holder of praise fields; each starts as zero or an empty string, never null.
 */
package com.alrevo.run.model.moment

import java.io.Serializable

class Praises : Serializable {
    var id:Int = 0
    var moment_id:Int = 0
    var user_id:Int = 0
    var uuid:String = ""
    var nick_name:String = ""
    var avatar:String = ""
}
