/*
 * Holds the lists behind one content screen in a single Serializable object: banners and
 * recommendations as Action items, plus options, nearby entries and topics. Every list starts
 * empty rather than null, and each nested class is also Serializable so the whole object can be
 * serialized together.
 */
package com.alrevo.run.find.model.bean

import java.io.Serializable

open class ActionBean : Serializable{

    var mBanners: ArrayList<Action> = ArrayList()

    var mOptions: ArrayList<Options> = ArrayList()

    var mRecommends: ArrayList<Action> = ArrayList()
    var mNearByActivitys: ArrayList<NearbyActionEntity> = ArrayList()
    var mTopics: ArrayList<Gambit> = ArrayList()

    /**
     * Most fields default to an empty string or zero, but several strings stay nullable, so
     * callers must still handle null there.
     */
    data class Action (
            var dsc: String? ="",
            var end_time:String?="",
            var h_type:Int =0,
            var id:Int =0,
            var index_image:String="",
            var is_share:Int = 0,
            var jump_type : String? = "",
            var link:String="",
            var param_int: Int =0,
            var param_str: String? ="",
            var start_time:String?="",
            var title:String="",
            var share_title: String? ="",
            var share_icon: String? =""
    ):Serializable

    /**
     * Not every sharing field is nullable: is_share is a plain Int that defaults to zero.
     */
    data class Options (
            var id:Int=0,
            var url:String?="",
            var version: String? = "",
            var image:String?="",
            var share_title:String? = "",
            var share_icon:String? = "",
            var share_content:String? = "",
            var is_share:Int=0,
            var name:String?="",
            var type:Int=0,
            var redirect_type:String? = ""
    ):Serializable
    //话题
    data class Gambit (
            var id:Int=0,
            var topic_bg:String="",
            var topic_name:String="",
            var topic_dsc:String="",
            var topic_flag:Int=0,
            var topic_join_count:Int=0

    ):Serializable
}
