package com.alrevo.run.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * Table of the steps of a run counted per minute (hour and minute of day).
 */
@DatabaseTable(tableName = "step_freq")
class StepFreq {
    @field:DatabaseField(generatedId = true, columnName = "_id")
    var id: Long = 0

    @field:DatabaseField
    var track_id: Long = 0

    @field:DatabaseField
    var hour: Int = 0

    @field:DatabaseField
    var min: Int = 0

    @field:DatabaseField
    var step: Int = 0
}
