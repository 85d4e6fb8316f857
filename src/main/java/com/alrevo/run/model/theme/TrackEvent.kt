package com.alrevo.run.model.theme

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * Table of the events recorded during a run, by track.
 */
@DatabaseTable(tableName = "track_events")
class TrackEvent {
    @field:DatabaseField(generatedId = true, columnName = "_id")
    var id: Long = 0

    @field:DatabaseField
    var track_id: Long = 0
}
