package com.alrevo.run.callback

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.alrevo.run.find.model.bean.NearbyActionEntity
import com.alrevo.run.presenter.Consumer

interface NearbyActionContract {


    /**
     * 接口
     */
    interface Presenter : BaseView<View2> {

        /**
         * The list element type allows null, so consumers must handle null entries.
         */
        fun showActions(data: ArrayList<NearbyActionEntity>?)

        /**
         * setTeamAdapter and setRunnerAdapter both take an adapter; they are separate calls.
         */
        fun setTeamAdapter(teamAdapter: RecyclerView.Adapter<*>)
        fun finishRefresh()
        /**
         * Takes the team type, then the team id.
         */
        fun openTeam(
                type: Int,
                teamId: Int
        )

        fun setRunnerAdapter(runnerAdapter: RecyclerView.Adapter<*>)
        fun openUser(userId: Int)


    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {

        /**
         * loadRunners, loadTeams and loadActions are separate calls with no arguments.
         */
        fun loadActions()

        fun loadRunners()

        fun loadTeams()

    }
}
