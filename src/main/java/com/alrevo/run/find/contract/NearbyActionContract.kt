/*
 * Pairs a presenter that loads a page of nearby actions for a city, with sort and state filters,
 * with a view that gets the paged NearbyActionEntity list inside the response, or an error.
 */
package com.alrevo.run.find.contract

import com.alrevo.run.find.model.bean.NearbyActionEntity
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.mine.listener.ValueCallback2

interface NearbyActionContract {
    interface NearbyActionPresenter {
        fun loadNearbyActions(sort: Int, state: Int, cityId: Int, page: Int, pageSize: Int)
    }
    interface NearbyActionView : ValueCallback2<NearbyActionPresenter> {
        fun showError(error: Resp<*>?)
        fun showNearbyActions(resp: Resp<OfficialEventList<NearbyActionEntity>>)
    }
}
