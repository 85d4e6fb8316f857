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
         * Unlike showError, this takes the typed DiscoveryAction list response rather than
         * Resp<*>.
         */
        fun showErrorDialog(resp: Resp<OfficialEventList<DiscoveryAction>>)

        fun showError(error: Resp<*>?)
    }
}
