/*
 * Pairs a searchable, paged list whose rows open covers by id. Presenter is typed on View, and
 * View2 only extends View, so a View2 fits wherever the Presenter's partner is expected.
 */
package com.alrevo.run.callback

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.alrevo.run.presenter.Consumer

interface MessageListContract {


    /**
     * 接口
     */
    interface Presenter : BaseView<View> {

        fun autoRefresh()
        fun bindAdapter(complexAdapter: RecyclerView.Adapter<*>)

        /**
         * Takes noMore first, then refresh.
         */
        fun finishLoading(noMore: Boolean, refresh: Boolean)

        fun openCover(coverPersonId: Int)

    }

    /**
     * View层接口
     */
    interface View2 : View
    interface View: Consumer<Intent> {

        fun search(keyword: String)

        fun load(refresh: Boolean)

    }
}
