/*
 * Mutable holder pairing a user name with a list of Event records.
 */
package com.alrevo.run.mine.model.http

import com.alrevo.run.model.OfficialEventList
import java.io.Serializable

class Events {
    var userName = ""
    var activitys: OfficialEventList<Event> = OfficialEventList()

    /**
     * All fields are defaulted, so an Event can be built without arguments.
     */
    data class Event(var thumbnail: String = "",
                     var activityName: String = "",
                     var activityStartTime: String = "",
                     var activityEndTime: String = "",
                     var activityItemName: String = "",
                     var activityId: Int = 0) : Serializable
}
