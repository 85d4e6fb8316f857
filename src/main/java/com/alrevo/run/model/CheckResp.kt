package com.alrevo.run.model

/**
 * Whether the member is gagged in the group chat.
 */
class CheckResp {
    var is_gag: Boolean = false
}
