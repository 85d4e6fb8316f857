/*
 * Pairs a presenter that loads a page of official events, filtered by type and status, with a view
 * that receives the paged DiscoveryAction list inside the whole response, or an error response.
 */
package com.alrevo.run.find.contract

import com.alrevo.run.find.model.bean.DiscoveryAction
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.mine.listener.ValueCallback2

interface DiscoveryActionListContract {

    interface DiscoveryActionListPresenter {
        fun loadOfficialEvents(page: Int, pageSize: Int, type: Int, status: Int)
    }

    interface DiscoveryActionListView : ValueCallback2<DiscoveryActionListPresenter> {
        fun showActionList(resp: Resp<OfficialEventList<DiscoveryAction>>)

        fun showError(error: Resp<*>?)
    }
}
