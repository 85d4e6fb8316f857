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
         * isLoggedIn returns nothing; its outcome is not a return value.
         */
        fun isLoggedIn()
        /**
         * Click and long-click pass the view first, then the position.
         */
        fun onItemClick(
                view: View,
                position: Int
        )

        fun bindAdapter(messageAdapter: RecyclerView.Adapter<*>)

        /**
         * Two independent flags: refreshing and hasMore.
         */
        fun setFlags(refreshing: Boolean, hasMore: Boolean)

        fun onItemLongClick(
                view: View,
                position: Int
        )

    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {

        /**
         * The view shows message text and a loading flag.
         */
        fun showMessage(message: String)

        fun setLoading(loading: Boolean)

    }
}
