/*
 * Holds one run's upload fields and signs them. Set start_time, is_overspeed, min_pace and
 * max_pace before calling sign_token, which hashes their current values into sign; changing them
 * afterwards leaves sign stale.
 */
package com.alrevo.run.model

import com.sina.weibo.sdk.utils.MD5

/**
 * 上传数据实体类
 */
class SyncData {
    /**
     * 跑步距离
     */
    var distance: Int = 0

    /**
     * 用时
     */
    var duration: Long = 0

    /**
     * 配速
     */
    var pace: Int = 0


    /**
     * 开始时间
     */
    var start_time: Long = 0

    /**
     * 热量/千卡
     */
    var kcal: Int = 0

    /**
     * 是否超速
     */
    var is_overspeed: Int = 0
    /**
     * 最小配速
     */
    var min_pace: Int = 0
    /**
     * 最大配速
     */
    var max_pace: Int = 0

    /**
     * 轨迹
     */
    var trkseg: String = ""

    /**
     * 配速表
     */
    var pacelist: String = ""

    /**
     * 是否穿鞋 1是
     */
    var isShoe : Int = 0
    /**
     * 签名
     */
    var sign:String = ""

    /**
     * Type is inferred as String from the default.
     */
    var online_match = ""

    /**
     * 用开始时间、是否超速、最小和最大配速拼接后的MD5生成签名
     */
    fun sign_token(){
        // No separators, so start_time 1000, is_overspeed 0, min_pace 300 and max_pace 420
        // concatenate to "10000300420".
        val contact = "$start_time$is_overspeed$min_pace$max_pace"
        val result = MD5.hexdigest(contact)
        sign = result
   }
}
