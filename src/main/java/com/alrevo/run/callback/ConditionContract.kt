package com.alrevo.run.callback

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.alrevo.run.model.ConditionBean
import com.alrevo.run.presenter.Consumer

interface ConditionContract {


    /**
     * 接口
     */
    interface Presenter : BaseView<View2> {

        /**
         * Receives the ConditionBean of the search to open.
         */
        fun openSearch(data: ConditionBean)

        fun showOption(show: Boolean)
        fun bindAdapter(complexAdapter: RecyclerView.Adapter<*>)
        /**
         * Takes a type, then noMore, then refresh.
         */
        fun finishLoading(type: Int, noMore: Boolean, refresh: Boolean)
        fun openUser(userId: Int)

    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {
        fun load(refresh: Boolean)
        fun openSearch()

        /**
         * setFilter takes the tag of the selected tab.
         */
        fun setFilter(filter: Int)
    }
}
