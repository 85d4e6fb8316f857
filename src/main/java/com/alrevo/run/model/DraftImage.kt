package com.alrevo.run.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A picture waiting to be uploaded: its local path (originpic) and, once uploaded, its url. The
 * id is the upload task's index; MomentHelper looks rows up by the user_id_int column.
 */
@DatabaseTable(tableName = "draft_image")
class DraftImage {
    @field:DatabaseField(id = true, columnName = "user_id_int")
    var id: Int = 0

    @field:DatabaseField
    var originpic: String = ""

    @field:DatabaseField
    var url: String = ""
}
