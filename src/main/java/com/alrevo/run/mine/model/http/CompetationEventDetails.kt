/*
 * Holds the details of one activity entry as mutable properties: item and medal images, score
 * values, start and end times, logistics and recipient fields, and an optional nested product.
 * Every property outside the nested type starts as an empty string, zero or false, so only the
 * product can be null.
 */
package com.alrevo.run.mine.model.http

open class CompetationEventDetails {
    /**
     * Stays null until assigned, so readers must handle a missing product.
     */
    var activityProductVO:IActivityProductVO?=null
    var activityId:Int=0
    var activityItemName:String=""
    var activityItemImage:String=""
    var score:Int =0
    var scoreStr:String=""
    var sex:Int=0
    var medalImage:String=""
    var userName:String=""
    var phone:String=""
    var activityState:Int=0
    var activityStartTime:String=""
    var activityEndTime:String=""
    var logisticsState:Int=0
    var logisticsCompany:String=""
    var rankUrl:String=""
    var activityDetailUrl:String=""
    var resultImage:String=""
    var numStr:String=""
    var finishTime:String=""
    var activityStartTimeV2:String=""
    var activityName:String=""
    var team_url:String=""
    var team_title:String=""
    var logisticsNo:String=""
    var logisticsTitle:String=""
    var logisticsUrl:String=""
    var recipients:String=""
    var recipients_phone:String=""
    var recipients_address:String=""
    var is_my_team:Boolean=false
    var signup_way:String=""
    /**
     * Every field has a default; name, des and images are nullable even so.
     */
    data class IActivityProductVO(
        var id:Int=0,
        var name:String?="",
        var des:String?="",
        var images:ArrayList<String>?=null,
        var price:Double=0.0
    )

}
