/*
 * Pairs the home screen's two sides. Presenter handles the time receiver, the data-check service,
 * update checks, config and tab selection. View2 controls the time receiver, checks for unfinished
 * runs and syncs position.
 */
package com.alrevo.run.callback

import android.content.BroadcastReceiver
import android.content.Intent
import com.alrevo.run.model.theme.IndexConfigBean
import com.alrevo.run.presenter.Consumer
import com.alrevo.run.util.ThemeLoader

interface HomeContract {


    /**
     * 接口
     */
    interface Presenter : BaseView<View2> {

        fun registerTimeReceiver(timeReceiver: BroadcastReceiver)
        fun startCheckDataService()

        fun resumeRun()

        fun checkForUpdate()

        fun showAutoCommitDialog()

        fun unregisterTimeReceiver(timeReceiver: BroadcastReceiver)

        fun bindPresenter(presenter: View2)
        /**
         * setPresenter is routed to bindPresenter, so implementers put the binding logic in
         * bindPresenter; onSuccess, setView and attachView from BaseView end there too.
         */
        override fun setPresenter(presenter: View2) = bindPresenter(presenter)


        fun showConfig(
                data: IndexConfigBean,
                theme: ThemeLoader
        )
        fun selectTab(
                tab: Int,
                type: Int
        )

    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {

        fun stopTimeReceiver()

        fun startTimeReceiver()

        fun checkUnfinishedRun()
        fun syncPosition()
    }
}
