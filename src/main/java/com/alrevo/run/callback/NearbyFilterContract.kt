/*
 * Pairs the nearby screen's two sides. View2 shows a tab and supplies the ConditionBean used as
 * the filter. Presenter binds one adapter per tab index, selects a tab, and opens a user or a
 * team.
 */
package com.alrevo.run.callback

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.alrevo.run.model.ConditionBean
import com.alrevo.run.presenter.Consumer

/**
 * 附近
 */

interface NearbyFilterContract {

    /**
     * 接口
     */
    interface Presenter : BaseView<NearbyFilterContract.View2> {
        /**
         * The tab index comes first, so each tab can get its own adapter.
         */
        fun bindAdapter(tab: Int, nearByUserAdapter: RecyclerView.Adapter<*>)
        fun openUser(userId: Int)
        fun selectTab(position: Int)
        /**
         * Takes the team type, then the team id.
         */
        fun openTeam(
                type: Int,
                teamId: Int
        )

    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {
        fun showTab(tab: Int)

        fun getCondition(): ConditionBean
    }
}
