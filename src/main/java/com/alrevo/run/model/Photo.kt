/*
 * Groups small data classes that describe content payloads, and each of them carries a content
 * string and an mtype number. Alongside those, they hold photo URLs, a news or event id with a
 * share URL, run-record text, or a moment id. Fields default to null, empty text or zero, so
 * callers can build an instance with only the values they need. The rewrite class is the
 * exception.
 */
package com.alrevo.run.model

import java.util.ArrayList

class Photo {

    data class photo(
        var mtype: Int = 0,
        var content: String? = null,
        var image_urls: ArrayList<String>? = null
    )

    /**
     * Nested, so this is distinct from com.alrevo.run.model.News despite the shared name.
     */
    data class News(
        var content: String? = null,
        var mtype: Int = 0,
        var official_news_id: String? = null,
        var share_url: String? = null

    )

    data class Event(
        var content: String? = null,
        var mtype: Int = 0,
        var official_event_id: String? = null,
        var share_url: String? = null
    )

    /**
     * Unlike the sibling classes, its string fields default to empty text rather than null, and
     * title is non-nullable.
     */
    data class RunRecord(
        var title: String = "",
        var content: String? = "",
        var mtype: Int = 0,
        var share_url: String? = "",
        var share_content: String? = ""
    )


    data class remessage(
        var mtype: Int = 0,
        var content: String? = null,
        var moment_id: Int = 0
    )

    /**
     * mtype and moment_id have no defaults, so every constructor call must supply both.
     */
    data class rewrite(
            var content: String? = null,
            var mtype: Int,
            var moment_id: Int
    )
}
