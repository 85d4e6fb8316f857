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
         * bindAdapter takes the search type together with the adapter.
         */
        fun bindAdapter(type: Int, adapter: RecyclerView.Adapter<*>)

        /**
         * Takes noMore first, then refresh.
         */
        fun finishLoading(noMore: Boolean, refresh: Boolean)
        fun autoRefresh()

        fun openUser(userId: Int)
        /**
         * Takes the team type, then the team id.
         */
        fun openTeam(type: Int, teamId: Int)

    }

    /**
     * View层接口
     */
    interface View2 : Consumer<Intent> {

        fun search(keyword: String)

        fun load(refresh: Boolean)

    }
}
