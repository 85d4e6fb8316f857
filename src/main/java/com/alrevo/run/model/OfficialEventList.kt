package com.alrevo.run.model

import java.io.Serializable

/**
 * One page of a paged answer: the items of the page and the paging fields the screens read.
 */
class OfficialEventList<T> : Serializable {
    var pageNum: Int = 0
    var pageSize: Int = 0
    var total: Int = 0
    var pages: Int = 0
    var isHasNextPage: Boolean = false
    var list: ArrayList<T> = ArrayList()
}
