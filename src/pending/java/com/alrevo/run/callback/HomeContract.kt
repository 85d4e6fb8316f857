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

        /**
         * Register and unregister take the receiver as an argument; pass the same instance to
         * both.
         */
        fun registerReceiver2(locationReceiver: BroadcastReceiver)
        fun showHomeTabs()

        /**
         * onResume2 is a plain call with no arguments.
         */
        fun onResume2()

        fun markTeamRequired()

        fun adjustFontScale()

        fun unregisterReceiver2(locationReceiver: BroadcastReceiver)

        fun bindPresenter(presenter: View2)
        fun setPresenter(presenter: View2) = bindPresenter(presenter)


        /**
         * theme is nullable, so config can be shown without a ThemeLoader.
         */
        fun showConfig(
                data: IndexConfigBean,
                theme: ThemeLoader
        )
        /**
         * Takes a tab and a type, not a start and end index.
         */
        fun updateRange(
                tab: Int,
                type: Int
        )

    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {

        fun hideLoading()

        fun showLoading()

        /**
         * finishPage and refresh are separate view calls.
         */
        fun finishPage()
        fun refresh()
    }
}
