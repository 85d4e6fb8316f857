package com.alrevo.run.model

class RunRecordSummay {
    var pages:Int = 0
    var pages_size:Int = 0
    /**
     * Every field is required and non-null with no defaults, so all values must be supplied.
     */
    data class RunRecordItem(
        //跑步记录
        var uuid:String,
        var duration :String,
        var kind :Int,
        var is_overSpeed :Int,
        var distance :Double,
        var start_time :String,
        var integral :Double,
        var year :Int,
        var pace :Int,
        var run_times :Int,
        var total_mileage :Double,
        var kcal :Int,
        var share_url:String,
        var month :Int,
        var totalMileage :Double,
        var totalIntegral :Double,
        var step_type :Int,
        var shoe_name:String,

        //活动
        var match_list :List<Match>,
        var medal_list:List<Medal>,

        var flags:ArrayList<RunFlagBean>
    )

    data class Match(
        var score: Int,
        var activityName:String,
        var activityItemName:String,
        var activityItemId:Int,
        var is_overspeed:Int,
        var nick_name:String,
        var avatar:String,
        var timestamp:Int
    )
    /**
     * Unlike the other item types, every field is val, so a medal can't change after creation.
     */
    data class Medal(
        //勋章
        val id:Int,
        val name:String,
        val icon:String,
        val dsc:String,
        val num:Int,
        val medal_type:Int,

        val unicon:String,
        val created_at:Long,
        val get:Boolean,
        val show_type:Int,
        val show_index:Int,
        val run_record_id:Int,
        val get_time:String
    )

    /**
     * Stays null until assigned, so callers must check for null instead of expecting an empty
     * list.
     */
    var records:ArrayList<RunRecordItem>? = null
}
