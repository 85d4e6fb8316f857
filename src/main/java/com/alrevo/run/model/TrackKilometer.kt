package com.alrevo.run.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * Table of the kilometre marks of a run: time since the start (ms) and distance (m) at each.
 */
@DatabaseTable(tableName = "track_kilometer")
class TrackKilometer {
    @field:DatabaseField(generatedId = true, columnName = "_id")
    var id: Long = 0

    @field:DatabaseField
    var track_id: Long = 0

    @field:DatabaseField
    var duration: Long = 0

    @field:DatabaseField
    var distance: Double = 0.0
}
