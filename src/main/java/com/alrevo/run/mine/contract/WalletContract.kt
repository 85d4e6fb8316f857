/*
 * Declares wallet loads: the summary, the months list, and paged records for a given year, month,
 * position and type.
 */
package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.mine.model.http.WalletDetail
import com.alrevo.run.mine.model.http.WalletInfo
import com.alrevo.run.mine.model.http.WalletRecordAll
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp

interface WalletContract{

    interface Presenter{

        fun loadWallet()

        fun loadWalletMonths()

        fun loadWalletRecords(year:Int, month:Int, page:Int, pageSize:Int, position:Int, type:Int)

    }

    interface View2: ValueCallback2<Presenter> {

        fun showWalletInfo(resp: Resp<WalletInfo>)

        fun showWalletDetails(resp: Resp<OfficialEventList<WalletDetail>>, page:Int)

        fun showWalletError(resp:Resp<*>?)

        /**
         * Carries the page number, like showWalletDetails, so the view knows which page failed.
         */
        fun showWalletErrorAt(resp: Resp<*>?, page: Int)

        /**
         * Delivers the whole list as ArrayList<WalletRecordAll>, without a page number.
         */
        fun showWalletRecords(resp: Resp<ArrayList<WalletRecordAll>>)

    }

}
