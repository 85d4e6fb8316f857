/*
 * Holds one record's Int counts and String labels as reassignable properties with generated value
 * equality.
 */
package com.alrevo.run.model

data class CharmRecordDataBean(
    var year: Int,
    var month: Int,
    var totalCharm: Int,
    var type: Int,
    var typeDes: String,
    var date: String,
    var charm: Int,
    var monthChram: Int)
