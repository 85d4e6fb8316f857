/*
 * Maps a feed post to the ORMLite table "moment". Plain fields become ordinary columns, while
 * lists and nested objects are stored as Java-serialized blobs. Identity rests only on id, because
 * equals and hashCode both use it, so two instances with the same id count as one in sets and
 * maps. Nested data classes describe related result shapes and run details.
 */
package com.alrevo.run.model

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.mob.adsdk.b_2
import com.alrevo.run.model.moment.Praises
import com.alrevo.run.model.moment.Replies
import com.alrevo.run.model.moment.Retweet
import com.alrevo.run.model.moment.TimeLine
import java.io.Serializable

@DatabaseTable(tableName = "moment")
class Moment : Serializable {
    @DatabaseField
    var moment_user_id=""
    /**
     * Primary key that the code assigns itself rather than a generated one; -1 marks an instance
     * not yet given an id, and any two such instances compare equal.
     */
    @DatabaseField(id = true)
    var id :Int = -1
    @DatabaseField
    var created_at=""
    @DatabaseField
    var content=""
    @DatabaseField
    var user_id=""
    @DatabaseField
    var user_id_int :Int=0
    /**
     * SERIALIZABLE writes the whole list as one serialized blob, so the element type must be
     * Serializable and the column cannot be queried by its contents.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var image_urls:ArrayList<String> = ArrayList()
    @DatabaseField
    var avatar=""
    @DatabaseField
    var nick_name=""
    @DatabaseField
    var moment_id :Int=0
    @DatabaseField
    var mtype=""
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var replies:ArrayList<Replies> = ArrayList()
    @DatabaseField
    var praise_count: Int = 0
    @DatabaseField
    var reply_count: Int = 0
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var praises: ArrayList<Praises> = ArrayList()
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var retweet: Retweet? = null
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var run_data: RunData? = null
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var official_news: News? = null
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var official_event: OfficialEventData? = null
    @DatabaseField
    var title=""
    @DatabaseField
    var cover_url=""
    @DatabaseField
    var share_url=""
    @DatabaseField
    var share_content=""
    @DatabaseField
    var is_praise:Boolean =false
    @DatabaseField
    var is_attention:Boolean =false
    @DatabaseField
    var moment_time=""
    @DatabaseField
    var sex:Int=0
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var image_urls_thumb:ArrayList<String> = ArrayList()
    @DatabaseField
    var image_first=""
    @DatabaseField
    var topic_name=""
    @DatabaseField
    var topic_id:Int=0
    @DatabaseField
    var lat:String=""
    @DatabaseField
    var lon:String=""
    @DatabaseField
    var address:String=""
    @DatabaseField
    var team_name=""

    var mNativeExpressAd: b_2.i? = null

    /**
     * A null or non-Moment argument falls through to the Object identity check, which yields
     * false.
     */
    override fun equals(obj: Any?): Boolean {
        return if (obj != null && obj is Moment) {
            this.id == obj.id
        } else super.equals(obj)
    }

    /**
     * Returning id keeps hashCode consistent with equals: two instances with id 7 both hash to 7.
     */
    override fun hashCode(): Int {
        return id
    }

    data class TimeCount(var list:ArrayList<TimeLine>? = ArrayList())

    data class UploadImageResult(
            var bucket:String,
            var api_key:String,
            var sign_key:String,
            var save_key:String,
            var dir:String,
            var host:String
    )
    data class DeleleteResult(
            var id: String)
    data class PraisesResult(
            var nick_name: String,
            var uuid: String
    )

    /**
     * Implements Serializable because run_data stores it as a serialized blob; its defaults allow
     * building it with no arguments.
     */
    data class RunData(var title: String = "",
                        var content: String? = "",
                        var share_url: String? = "",
                        var miles:Double = 0.0,
                        var time: String = "",
                        var calorie: Int = 0,
                        var pace:Int = 0,
                        var start_time:String? = "",
                        var version:String = ""): Serializable
}
