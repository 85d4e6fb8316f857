/*
 * Pairs a presenter that loads news titles with a view that gets a nullable title list, an error
 * dialog for a response, or an API error with no body.
 */
package com.alrevo.run.find.contract

import com.alrevo.run.find.model.bean.NewsBean
import com.alrevo.run.model.Resp
import com.alrevo.run.mine.listener.ValueCallback2

interface NewsTitleContract {

    interface NewsTitlePresenter {
        fun loadNewsTitles()
    }

    interface NewsTitleView : ValueCallback2<NewsTitlePresenter> {

        fun showNewsTitles(list: ArrayList<NewsBean.Titles>?)

        fun showErrorDialog(error: Resp<*>?)

        fun showApiError()

    }
}
