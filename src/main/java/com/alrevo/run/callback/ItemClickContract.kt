/*
 * Pairs a searchable, paged list whose rows carry follow buttons. View2 searches by keyword and
 * loads pages. Presenter binds the adapter, refreshes, ends loading, and switches a row's follow
 * button between followed and unfollowed.
 */
package com.alrevo.run.callback

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alrevo.run.presenter.Consumer

interface ItemClickContract {


    /**
     * 接口
     */
    interface Presenter : BaseView<View2> {

        /**
         * Takes no arguments, unlike finishLoading.
         */
        fun autoRefresh()
        /**
         * Both pass the follow button first, then the position.
         */
        fun showFollowed(
                view: View,
                position: Int
        )

        fun bindAdapter(messageAdapter: RecyclerView.Adapter<*>)

        /**
         * Takes noMore first, then refresh.
         */
        fun finishLoading(noMore: Boolean, refresh: Boolean)

        fun showUnfollowed(
                view: View,
                position: Int
        )

    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {

        fun search(keyword: String)

        fun load(refresh: Boolean)

    }
}
