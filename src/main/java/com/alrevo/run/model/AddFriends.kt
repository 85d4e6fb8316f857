package com.alrevo.run.model

/**
 * Plain friend-search result record, with mutable defaulted fields.
 */
class AddFriends {
    var nick_name = ""
    var id = ""
    var avatar = ""
    var pinyin = ""
    var created_at = ""
    var total_mileage = 0.0
}
