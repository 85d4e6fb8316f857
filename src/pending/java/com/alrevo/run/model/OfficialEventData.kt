package com.alrevo.run.model

import com.b.a.d.e_2
import com.b.a.i.a_2
import java.io.Serializable

@a_2(a = "official_event")
class OfficialEventData : Serializable {

    @e_2(f = true)
    var id: String = ""
    @e_2
    var title: String = ""
    @e_2
    var online_time: String = ""
    @e_2
    var start_time: String = ""
    @e_2
    var end_time: String = ""
    @e_2
    var member_count: String = ""
    @e_2
    var cover_item: String = ""
    @e_2
    var cover_origin: String = ""
    @e_2
    var event_url: String = ""
    @e_2
    var abstract_content: String = ""
    @e_2
    var redirect_type: String = ""
    var is_overdue: Boolean = false
    @e_2
    var is_join: Boolean = false
    @e_2
    var type: Int = 0
    @e_2
    var sort_num: Int = 0
    var is_new: Boolean = false

    /**
     * Equality and hashCode use only id, so entries sharing an id count as duplicates in sets and
     * maps even when other fields differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An instance of a subclass never equals this class, since javaClass must match exactly.
        if (other?.javaClass != javaClass) return false
        return id == (other as OfficialEventData).id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
