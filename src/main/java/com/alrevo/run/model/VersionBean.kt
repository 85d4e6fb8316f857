package com.alrevo.run.model

/**
 * The newest app version: an empty version means no update; force 1 makes the update compulsory.
 */
class VersionBean {
    var version: String? = ""
    var force: Int = 0
    var dsc: String? = ""
    var url: String? = ""
}
