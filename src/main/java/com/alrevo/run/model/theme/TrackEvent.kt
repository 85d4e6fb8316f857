package com.alrevo.run.model.theme

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * An event of a run, table "track_events" of TracksProvider.
 */
@DatabaseTable(tableName = "track_events")
class TrackEvent {
    @DatabaseField(columnName = "_id", generatedId = true)
    var id: Long = 0
    @DatabaseField(columnName = "track_id", index = true)
    var track_id: Long = 0
}
