package com.alrevo.run.callback

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.alrevo.run.model.CharmInfoBean
import com.alrevo.run.presenter.Consumer

interface CharmContract {


    /**
     * 接口
     */
    interface Presenter : BaseView<View2> {

        /**
         * Receives the loaded CharmInfoBean to display.
         */
        fun showCharmInfo(data: CharmInfoBean)

        /**
         * Both adapters are passed in one call, the one-time task list and today's task list.
         */
        fun setAdapters(oneTimeAdapter: RecyclerView.Adapter<*>, todayAdapter: RecyclerView.Adapter<*>)
        fun openTaskPage(type: Int)


    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {
        fun refreshIfNeeded()


    }
}
