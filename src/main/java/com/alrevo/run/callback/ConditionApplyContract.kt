package com.alrevo.run.callback

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.alrevo.run.model.ConditionBean
import com.alrevo.run.presenter.Consumer

interface ConditionApplyContract {


    /**
     * 接口
     */
    interface Presenter : BaseView<View> {

        /**
         * Two independent flags: refreshing and hasMore.
         */
        fun setFlags(refreshing: Boolean, hasMore : Boolean)
        /**
         * Applying and removing a condition both pass the adapter along with the ConditionBean.
         */
        fun applyCondition(
                data: ConditionBean,
                adapter: RecyclerView.Adapter<*>
        )

        /**
         * Takes a tab and a type, not a start and end index.
         */
        fun updateRange(
                tab: Int,
                type: Int
        )

        fun removeCondition(
                data: ConditionBean,
                adapter: RecyclerView.Adapter<*>
        )
        /**
         * removeItem takes a list position.
         */
        fun removeItem(position: Int)

    }

    /**
     * View层接口
     */
    interface View2 : View
    interface View: Consumer<Intent> {

        /**
         * Loading state is a plain on/off flag.
         */
        fun setLoading(loading: Boolean)
    }
}
