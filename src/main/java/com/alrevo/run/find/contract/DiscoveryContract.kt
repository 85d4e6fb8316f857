/*
 * Covers the discovery feed. The presenter loads the header, news titles and moment pages, and
 * praises, unpraises, reports or deletes a moment. The view receives the matching results, praise
 * and delete confirmations, refresh completion, messages, and a news-title hide signal.
 */
package com.alrevo.run.find.contract

import com.alrevo.run.find.model.bean.DiscoveryFindHeader
import com.alrevo.run.find.model.bean.NewsBean
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.mine.listener.ValueCallback2

interface DiscoveryContract {

    interface DiscoveryPresenter {
        fun loadHeader()
        fun loadDynamics(page: Int, count: Int, lastId: Long)
        fun praise(id: Int)
        fun unpraise(id: Int)
        fun reportDynamic(momentId: Int, type: Int)
        fun deleteMoment(momentId: Int)
        fun loadNewsTitles()
    }

    interface DiscoveryView : ValueCallback2<DiscoveryPresenter> {
        fun onPraiseChanged()

        fun onMomentDeleted()

        /**
         * Errors reach the view through two routes, this one and showFailure, and both take a
         * nullable response.
         */
        fun showError(error: Resp<*>?)

        fun showMoments(list: ArrayList<Moment>)

        fun showFailure(error: Resp<*>?)

        /**
         * Ads are removed by a String id, while moments are addressed by Int ids.
         */
        fun removeAd(id: String)

        fun showHeader(header: DiscoveryFindHeader)

        fun showNewsTitles(list: ArrayList<NewsBean.Titles>?)

        fun onRefreshComplete()

        fun hideNewsTitles()

        fun showMomentList(list: List<Moment>)

        fun showMessage(msg: String)
    }
}
