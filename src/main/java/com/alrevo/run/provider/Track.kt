package com.alrevo.run.provider

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.util.Date

/**
 * One recorded run, table "tracks" of TracksProvider. TrackingService keeps duration and distance
 * (metres) up to date while the run goes on.
 */
@DatabaseTable(tableName = "tracks")
class Track {
    /** null for a new track, so the database gives the id. */
    @DatabaseField(columnName = "_id", generatedId = true)
    var id: Long? = null
    @DatabaseField(columnName = "start_time", dataType = DataType.DATE_LONG)
    var start_time: Date? = null
    @DatabaseField(columnName = "end_time", dataType = DataType.DATE_LONG)
    var end_time: Date? = null
    @DatabaseField(columnName = "duration")
    var duration: Long = 0
    @DatabaseField(columnName = "distance")
    var distance: Double = 0.0
    @DatabaseField(columnName = "avgspeed")
    var avgspeed: Float = 0f
    @DatabaseField(columnName = "mac_id")
    var mac_id: String? = null
}
