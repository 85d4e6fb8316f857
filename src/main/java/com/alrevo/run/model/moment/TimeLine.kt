/*
 * Maps one timeline entry to a row of an ORMLite table, keyed by its string id. Plain text fields
 * become ordinary columns. The image list and the retweet, news and event objects are stored as
 * Java-serialized blobs, so their classes must stay Serializable, and changing those classes can
 * leave stored rows unreadable.
 */
package com.alrevo.run.model.moment

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.alrevo.run.model.News
import com.alrevo.run.model.OfficialEventData

@DatabaseTable(tableName = "timeline")
class TimeLine {
    /**
     * The id is the primary key, so two entries with the same id map to one row.
     */
    @field:DatabaseField(id = true)
    var id: String = ""

    @field:DatabaseField
    var content: String = ""

    @field:DatabaseField(dataType = DataType.SERIALIZABLE)
    var image_urls: ArrayList<String> = arrayListOf()

    @field:DatabaseField
    var created_at: String = ""

    @field:DatabaseField
    var nick_name: String = ""

    @field:DatabaseField
    var user_id: String = ""

    @field:DatabaseField(dataType = DataType.SERIALIZABLE)
    var retweet: Retweet ?= null

    @field:DatabaseField(dataType = DataType.SERIALIZABLE)
    var official_news: News ?= null

    @field:DatabaseField(dataType = DataType.SERIALIZABLE)
    var official_event: OfficialEventData ?=null

    @field:DatabaseField
    var mtype: String = ""

    @field:DatabaseField
    var title: String = ""

    @field:DatabaseField
    var cover_url: String = ""

    @field:DatabaseField
    var share_url: String = ""

    @field:DatabaseField
    var share_content: String = ""
}
