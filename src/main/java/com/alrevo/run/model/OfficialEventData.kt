/*
 * Maps one event to a row of the official_event table through ORMLite annotations, and is
 * Java-serializable. Equality and hashing both rest on id alone, so two instances of the same
 * event are treated as one in sets and maps even if their other fields differ.
 */
package com.alrevo.run.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

@DatabaseTable(tableName = "official_event")
class OfficialEventData : Serializable {

    /**
     * This is the table's primary key, and it is also the only field that equals and hashCode
     * compare.
     */
    @DatabaseField(id = true)
    var id: String = ""
    @DatabaseField
    var title: String = ""
    @DatabaseField
    var online_time: String = ""
    @DatabaseField
    var start_time: String = ""
    @DatabaseField
    var end_time: String = ""
    @DatabaseField
    var member_count: String = ""
    @DatabaseField
    var cover_item: String = ""
    @DatabaseField
    var cover_origin: String = ""
    @DatabaseField
    var event_url: String = ""
    @DatabaseField
    var abstract_content: String = ""
    @DatabaseField
    var redirect_type: String = ""
    /**
     * This field has no DatabaseField annotation, so it is not stored and reads back as false
     * after loading.
     */
    var is_overdue: Boolean = false
    @DatabaseField
    var is_join: Boolean = false
    @DatabaseField
    var type: Int = 0
    @DatabaseField
    var sort_num: Int = 0
    /**
     * Like is_overdue, this field is not persisted and defaults to false on load.
     */
    var is_new: Boolean = false

    /**
     * Equality requires the exact same class, so a subclass instance never equals this one. For
     * example, two objects with id "7" but different titles compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        return id == (other as OfficialEventData).id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
