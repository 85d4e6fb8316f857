/*
 * Holds one news entry as mutable string fields that all default to empty text, and is
 * Java-serializable.
 */
package com.alrevo.run.model

import java.io.Serializable

class News : Serializable {

    var id: String = ""
    var title: String = ""
    var cover_item: String = ""
    var cover_origin: String = ""
    var event_url: String = ""
    var abstract_content: String = ""
    var redirect_type: String = ""
    var created_at: String = ""
    var cover_item_big: String = ""
    var author: String = ""

}
