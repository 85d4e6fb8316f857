package com.alrevo.run.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * Steps of one minute of a run, table "step_freq" of TracksProvider.
 */
@DatabaseTable(tableName = "step_freq")
class StepFreq {
    @DatabaseField(columnName = "_id", generatedId = true)
    var id: Long = 0
    @DatabaseField(columnName = "track_id", index = true)
    var track_id: Long = 0
    @DatabaseField(columnName = "hour")
    var hour: Int = 0
    @DatabaseField(columnName = "min")
    var min: Int = 0
    @DatabaseField(columnName = "step")
    var step: Int = 0
}
