package com.alrevo.run.callback

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.alrevo.run.presenter.Consumer

interface FilterContract {


    /**
     * 接口
     */
    interface Presenter : BaseView<View2> {

        /**
         * Presenter and view both declare setLoading; they are separate methods on separate
         * interfaces.
         */
        fun setLoading(loading: Boolean)
        fun bindAdapter(complexAdapter: RecyclerView.Adapter<*>)
        /**
         * Takes a tab and a type, not a start and end index.
         */
        fun updateRange(
                tab: Int,
                type: Int
        )

        /**
         * Two independent flags: refreshing and hasMore.
         */
        fun setFlags(refreshing: Boolean, hasMore: Boolean)

    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {

        fun selectItem(position: Int)

        fun setLoading(loading: Boolean)
    }
}
