package com.alrevo.run.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A kilometre reached during a run, table "track_kilometer" of TracksProvider: the run's duration
 * (ms) and distance (m) at that moment.
 */
@DatabaseTable(tableName = "track_kilometer")
class TrackKilometer {
    @DatabaseField(columnName = "_id", generatedId = true)
    var id: Long = 0
    @DatabaseField(columnName = "track_id", index = true)
    var track_id: Long = 0
    @DatabaseField(columnName = "duration")
    var duration: Long = 0
    @DatabaseField(columnName = "distance")
    var distance: Double = 0.0
}
