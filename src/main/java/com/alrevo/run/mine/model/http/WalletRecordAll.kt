/*
 * Holds one year's wallet figures, with a count for each listed month.
 */
package com.alrevo.run.mine.model.http

class WalletRecordAll {
    var year: Int = 0
    var months: ArrayList<WalletRecordAllDetail>? = null

    data class WalletRecordAllDetail(var month: Int, var count: Double)
}
