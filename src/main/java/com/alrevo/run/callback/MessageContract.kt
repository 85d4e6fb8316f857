package com.alrevo.run.callback

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.alrevo.run.presenter.Consumer

interface MessageContract {


    /**
     * 接口
     */
    interface Presenter : BaseView<View2> {

        /**
         * bindAdapter takes a position together with the adapter.
         */
        fun bindAdapter(position: Int, adapter: RecyclerView.Adapter<*>)

        /**
         * Refresh and load-more are enabled separately.
         */
        fun setFlags(refreshEnabled: Boolean, loadMoreEnabled: Boolean)
        /**
         * isLoggedIn returns nothing; its outcome is not a return value.
         */
        fun isLoggedIn()

        fun removeItem(position: Int)
        /**
         * Takes a start and an end, unlike the tab and type overloads in other contracts.
         */
        fun updateRange(start: Int, end: Int)

    }

    /**
     * View层接口
     */
    interface View2 : Consumer<Intent> {

        fun showMessage(message: String)

        fun setLoading(loading: Boolean)

    }
}
