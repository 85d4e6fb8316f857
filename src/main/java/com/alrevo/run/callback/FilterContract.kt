package com.alrevo.run.callback

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.alrevo.run.presenter.Consumer

interface FilterContract {


    /**
     * 接口
     */
    interface Presenter : BaseView<View2> {

        fun showOption(show: Boolean)
        fun bindAdapter(complexAdapter: RecyclerView.Adapter<*>)
        /**
         * Takes the team type, then the team id.
         */
        fun openTeam(
                type: Int,
                teamId: Int
        )

        /**
         * Takes noMore first, then refresh.
         */
        fun finishLoading(noMore: Boolean, refresh: Boolean)

    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {

        fun setFilter(filter: Int)

        fun load(refresh: Boolean)
    }
}
