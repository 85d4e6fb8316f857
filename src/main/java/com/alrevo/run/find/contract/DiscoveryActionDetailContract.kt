package com.alrevo.run.find.contract

import com.alrevo.run.find.model.bean.DiscoveryAction
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.mine.listener.ValueCallback2

interface DiscoveryActionDetailContract {

    interface DiscoveryActionDetailPresenter {
        fun loadOfficialActions(page: Int, pageSize: Int)
    }

    interface DiscoveryActionDetailView : ValueCallback2<DiscoveryActionDetailPresenter> {
        /**
         * Receives a successful page as the whole response. The view reads the DiscoveryAction
         * list from it.
         */
        fun showActionList(resp: Resp<OfficialEventList<DiscoveryAction>>)

        fun showError(error: Resp<*>?)
    }
}
