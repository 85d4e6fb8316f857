package com.alrevo.run.model

/**
 * The uniform details of the user: sex ("0" or "1") and size.
 */
class ApplyMessageInfo {
    var sex: String = "0"
    var size: String = ""
}
