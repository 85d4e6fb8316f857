package com.alrevo.run.provider

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * One position of a run, table "track_points" of TracksProvider; not_dot marks a break in the line
 * (pause or lost signal), type 1 a point moved by the filter, distance the metres run so far.
 */
@DatabaseTable(tableName = "track_points")
class TrackPoint {
    @DatabaseField(columnName = "_id", generatedId = true)
    var id: Long = 0
    @DatabaseField(columnName = "track_id", index = true)
    var track_id: Long = 0
    @DatabaseField(columnName = "latitude")
    var latitude: Double = 0.0
    @DatabaseField(columnName = "longitude")
    var longitude: Double = 0.0
    @DatabaseField(columnName = "accuracy")
    var accuracy: Float = 0f
    @DatabaseField(columnName = "bearing")
    var bearing: Float = 0f
    @DatabaseField(columnName = "time")
    var time: Long = 0
    @DatabaseField(columnName = "speed")
    var speed: Float = 0f
    @DatabaseField(columnName = "altitude")
    var altitude: Double = 0.0
    @DatabaseField(columnName = "duration")
    var duration: Long = 0
    @DatabaseField(columnName = "distance")
    var distance: Int = 0
    @DatabaseField(columnName = "not_dot")
    var not_dot: Boolean = false
    @DatabaseField(columnName = "type")
    var type: Int = 0
}
