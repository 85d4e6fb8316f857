package com.alrevo.run.callback

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.alrevo.run.presenter.Consumer

interface MessageListContract {


    /**
     * 接口
     */
    interface Presenter : BaseView<View> {

        /**
         * isLoggedIn returns nothing; its outcome is not a return value.
         */
        fun isLoggedIn()
        /**
         * Binds one adapter for the message list.
         */
        fun bindAdapter(complexAdapter: RecyclerView.Adapter<*>)

        /**
         * Two independent flags: refreshing and hasMore.
         */
        fun setFlags(refreshing: Boolean, hasMore: Boolean)

        fun removeItem(position: Int)

    }

    /**
     * View层接口
     */
    interface View2 : View
    interface View: Consumer<Intent> {

        fun showMessage(message: String)

        fun setLoading(loading: Boolean)

    }
}
