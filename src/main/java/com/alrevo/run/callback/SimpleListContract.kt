/*
 * Pairs a paged list screen. View2 loads a fresh or a next page, and Presenter binds the adapter,
 * ends loading with noMore and refresh flags, and opens a user by id.
 */
package com.alrevo.run.callback

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.alrevo.run.presenter.Consumer

interface SimpleListContract {


    /**
     * 接口
     */
    interface Presenter : BaseView<View2> {

        /**
         * Takes noMore first, then refresh.
         */
        fun finishLoading(noMore: Boolean, refresh: Boolean)
        fun bindAdapter(complexAdapter: RecyclerView.Adapter<*>)
        fun openUser(userId: Int)

    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {

        fun load(refresh: Boolean)
    }
}
