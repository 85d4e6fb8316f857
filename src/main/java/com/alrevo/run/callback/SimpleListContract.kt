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
         * Two independent flags: refreshing and hasMore.
         */
        fun setFlags(refreshing: Boolean, hasMore: Boolean)
        /**
         * Binds one adapter for the list.
         */
        fun bindAdapter(complexAdapter: RecyclerView.Adapter<*>)
        fun removeItem(position: Int)

    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {

        /**
         * Loading state is a plain on/off flag.
         */
        fun setLoading(loading: Boolean)
    }
}
