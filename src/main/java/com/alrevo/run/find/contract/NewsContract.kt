/*
 * Pairs a presenter that loads a page of news by type and index with a view that gets a possibly
 * null paged list plus firstPage, an error response, or a bare failure.
 */
package com.alrevo.run.find.contract

import com.alrevo.run.model.News
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.mine.listener.ValueCallback2

interface NewsContract {

    interface NewsPresenter {
        fun loadNews(page: Int, type: Int, pageSize: Int, index: Int)
    }

    interface NewsView : ValueCallback2<NewsPresenter> {

        fun showLoadFailure()

        fun showError(error: Resp<*>?)

        fun showNews(list: OfficialEventList<News>?, firstPage: Int)

    }
}
