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
         * Takes noMore first, then refresh.
         */
        fun finishLoading(noMore: Boolean, refresh: Boolean)
        /**
         * Person and team results both pass the adapter along with the ConditionBean.
         */
        fun showPersonResults(
                data: ConditionBean,
                adapter: RecyclerView.Adapter<*>
        )

        /**
         * Takes the team type, then the team id.
         */
        fun openTeam(
                type: Int,
                teamId: Int
        )

        fun showTeamResults(
                data: ConditionBean,
                adapter: RecyclerView.Adapter<*>
        )
        fun openUser(userId: Int)

    }

    /**
     * View层接口
     */
    interface View2 : View
    interface View: Consumer<Intent> {

        fun load(refresh: Boolean)
    }
}
