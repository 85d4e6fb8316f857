/*
 * Mutable model of a post: topic, type, optional run summary, image URLs, coordinates held as
 * strings, address and text, all defaulted so an empty instance can be filled field by field.
 */
package com.alrevo.run.mine.model.http

import java.io.Serializable

class DynamicEntity {
    var topic_id = 0
    var topic_name = ""
    var mtype = ""
    var run_data: RunData? = null
    var image_urls: ArrayList<String>? = null
    var lat: String? = null
    var lon: String? = null
    var address: String? = null
    var content: String? = null


    /**
     * Every parameter has a default, giving a no-argument constructor; unlike the outer class, it
     * is Serializable.
     */
    data class RunData(var title: String = "",
                       var content: String? = "",  //运动描述
                       var share_url: String? = "",
                       var miles: Double = 0.0,
                       var time: String = "",
                       var calorie: Int = 0,
                       var pace: Int = 0,
                       var start_time: String? = "",
                       var integral: String = "",
                       var version: String = "2.13.4") : Serializable

}
