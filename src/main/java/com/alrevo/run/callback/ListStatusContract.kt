package com.alrevo.run.callback

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.alrevo.run.presenter.Consumer

interface ListStatusContract {


    /**
     * 接口
     */
    interface Presenter : BaseView<View2> {

        /**
         * Refresh and load-more are enabled separately.
         */
        fun setFlags(refreshEnabled: Boolean, loadMoreEnabled: Boolean)
        /**
         * Binds one adapter for the list.
         */
        fun bindAdapter(actionAdapter: RecyclerView.Adapter<*>)
        fun removeItem(position: Int)

    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {

        fun setLoading(loading: Boolean)

        /**
         * Status carries a wifi flag plus a numeric status code.
         */
        fun setStatus(isWifi: Boolean, status: Int)
    }
}
