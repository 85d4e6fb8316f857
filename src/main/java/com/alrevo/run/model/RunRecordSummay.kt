/*
 * Holds one page of run records together with the page count and page size, and each record
 * carries its own match, medal and flag lists. Data comes in through the mutable properties and
 * goes out through getter-style functions. Each of those functions is renamed with @JvmName so
 * that its JVM name does not clash with the accessor Kotlin generates for the property of the same
 * name. The records list stays null until it is assigned, so readers must handle that case.
 */
package com.alrevo.run.model

class RunRecordSummay {
    var pages:Int = 0
    var pages_size:Int = 0
    /**
     * As a data class, its equality and hashCode cover every constructor field, lists included, so
     * replacing flags through setFlags changes both.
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
    ) {
        // Getter-style forms the record screen uses.
        @JvmName("uuidOf") fun getUuid() = uuid
        @JvmName("durationOf") fun getDuration() = duration
        @JvmName("distanceOf") fun getDistance() = distance
        @JvmName("startTimeOf") fun getStart_time() = start_time
        @JvmName("integralOf") fun getIntegral() = integral
        @JvmName("yearOf") fun getYear() = year
        @JvmName("monthOf") fun getMonth() = month
        @JvmName("paceOf") fun getPace() = pace
        @JvmName("runTimesOf") fun getRun_times() = run_times
        /**
         * total_mileage and totalMileage are separate fields, so each getter needs its own
         * distinct JVM name.
         */
        @JvmName("totalMileageValueOf") fun getTotal_mileage() = total_mileage
        @JvmName("kcalOf") fun getKcal() = kcal
        @JvmName("shareUrlOf") fun getShare_url() = share_url
        @JvmName("totalMileageOf") fun getTotalMileage() = totalMileage
        @JvmName("totalIntegralOf") fun getTotalIntegral() = totalIntegral
        @JvmName("stepTypeOf") fun getStep_type() = step_type
        @JvmName("shoeNameOf") fun getShoe_name() = shoe_name
        @JvmName("matchListOf") fun getMatch_list() = match_list
        @JvmName("medalListOf") fun getMedal_list() = medal_list
        @JvmName("flagsTo") fun setFlags(value: ArrayList<RunFlagBean>) { flags = value }
    }

    data class Match(
        var score: Int,
        var activityName:String,
        var activityItemName:String,
        var activityItemId:Int,
        var is_overspeed:Int,
        var nick_name:String,
        var avatar:String,
        var timestamp:Int
    ) {
        @JvmName("activityNameOf") fun getActivityName() = activityName
    }
    /**
     * All of Medal's fields are val, so unlike the other types an instance cannot change after
     * construction, and only name has a getter-style form.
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
    ) {
        @JvmName("nameOf") fun getName() = name
    }

    /**
     * This is null until assigned, and recordsOf returns it unchanged, so callers get null rather
     * than an empty list.
     */
    var records:ArrayList<RunRecordItem>? = null

    @JvmName("recordsOf") fun getRecords() = records
    @JvmName("pagesOf") fun getPages() = pages
    @JvmName("pagesSizeOf") fun getPages_size() = pages_size
}
