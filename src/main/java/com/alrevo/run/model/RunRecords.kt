/*
 * Holds the plain data classes for run records: month summaries with their entries, two GPS point
 * layouts, the Sync upload body with its MD5 signature, and detail, stats, medal and competition
 * values. Sync is filled field by field, and sign_token must be called only once distance,
 * in_region and start_time are final.
 */
package com.alrevo.run.model

import com.sina.weibo.sdk.utils.MD5
import java.io.Serializable

class RunRecords {

    /**
     * Each Intro keeps start_time as a String, whereas Details and Sync keep it as a Long.
     */
    data class Records(
        var month: String,
        var total_mileage: Double,
        var total_integral_str: String,
        var records: ArrayList<Intro>
    ) {
        data class Intro(
            var uuid: String,
            var distance: Double,
            var duration: Long,
            var integral_str: String,
            var start_time: String
        )
    }

    open class Point(
        var lat: Double,
        var lon: Double,
        var timestamp: Long,
        var speed: Float,
        var bearing: Float,
        var accuracy: Float,
        var altitude: Double,
        var not_dot: Boolean
    )

    /**
     * Uses one-letter fields; the getters below read five of them back, while t, b, c, l and d
     * have no readable alias.
     */
    class PointNew (
        var a: Double,
        var o: Double,
        var t: Long,
        var s: Float,
        var b: Float,
        var c: Float,
        var l: Double,
        var n: Boolean,
        var p: Int,
        var d: Int
    ) {
        // the readable names the route drawing uses; not serialized
        val lat get() = a
        val lon get() = o
        val speed get() = s
        val type get() = p
        val notDot get() = n
    }

    /**
     * All three counters default to 0, so a no-argument instance is valid.
     */
    class CountStepFreq(
        var h:Int =0,
        var m:Int =0,
        var r:Int =0
    )

    /**
     * Open, with every field defaulted, so an instance can be built empty and then filled in.
     */
    open class Sync {
            var start_time: Long = 0L // 开始时间
            var duration: Long = 0L // 持续时间
            var distance: Int = 0  // 距离
            var pace: Int = 0  // 配速
            var kcal: Int = 0  //消耗  千卡
            var in_region: Boolean = false  // 是否在跑步区域
            var image: String = ""
            var trkseg: String = ""
            var sign: String = ""
            var isShoe: Int = 0
            var is_overspeed: Boolean = false

        /**
         * 签名字符串拼接顺序：
         * 距离 + 是否在跑步区域 + 校验token + 开始时间
         * 用md5加密
         * */
        fun sign_token(token: String) {
            // Kotlin's toString is used for each part: distance 5000, in_region true, token "t"
            // and start_time 1 give the MD5 of "5000truet1". Changing any of those values
            // afterwards leaves sign stale. Fields such as duration, pace, isShoe and is_overspeed
            // are not covered by the signature.
            sign = MD5.hexdigest(distance.toString() + in_region.toString() + token + start_time.toString())
        }

        override fun toString(): String {
            // isShoe is left out of this text.
            return "Sync(start_time=$start_time, duration=$duration, distance=$distance, pace=$pace, kcal=$kcal, in_region=$in_region, image='$image', trkseg='$trkseg', sign='$sign', is_overspeed=$is_overspeed)"
        }
    }

    data class SyncResult(
            var uuid: String,
            var integral_str: String,
            var total_mileage_str: String,
            var total_run_times:String,
            var medals: ArrayList<Medal>
    )

    data class Medal(
            var id: String,
            var name: String,
            var dsc: String,
            var icon: String
    )

    /**
     * Unlike Intro, distance here is a String.
     */
    data class Details(
            var duration: Long,
            var pace: Int,
            var kcal: Int,
            var record_date: String,
            var uuid: String,
            var distance: String,
            var integral_str: String,
            var start_time: Long,
            var trkseg: String,
            var share_url: String
    )

    data class Stats(
        var week: Double,
        var month: Double,
        var year: Double
    )

    /**
     * Implements Serializable, and every field is an Int, String or Double, so an instance can go
     * through Java serialization.
     */
    data class Competition(
            /**
             * 活动id
             */
             var activityId:Int,

            /**
             * 活动项目id
             */
             var activityItemId:Int,
            /**
             * 活动项目名称
             */
             var activityItemName:String,
            /**
             * 奖牌图片
             */
             var medalImage:String,
            /**
             * 活动开始时间
             */
             var activityStartTime:String,
            /**
             * 活动结束时间
             */
             var activityEndTime:String,
            /**
             * 活动名称
             */
             var activityName:String,
            /**
             * 距离/数量
             */
             var num: Double
    ): Serializable
}
