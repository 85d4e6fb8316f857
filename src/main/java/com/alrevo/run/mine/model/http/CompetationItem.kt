/*
 * Holds a summary of one activity item, marked Serializable so it can be written through Java
 * serialization.
 */
package com.alrevo.run.mine.model.http

import java.io.Serializable

open class CompetationItem :Serializable{
    var activityId:Int=0
    var activityItemId:Int=0
    var activityItemName:String=""
    var activityStartTime:String=""
    /**
     * Unlike the integer ids, this value is a Double defaulting to 0.0.
     */
    var num:Double=0.0
    var medalImage:String=""
    var activityEndTime:String=""
    var activityName:String=""
}
